package com.tortavia.cling.baseview;



public class SocialContentView {
}
