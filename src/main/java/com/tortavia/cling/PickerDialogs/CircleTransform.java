package com.tortavia.cling.PickerDialogs;



public class CircleTransform {
}
