package com.tortavia.cling.util;

/**
 * The simple Array wheel adapter
 * 这是一个简单的array wheel适配器.
 *
 */
public class ArrayWheelAdapter implements ValueSource {

	// values 值
	private String items[];
	
	/**
	 * Constructor
	 * 构造函数
	 * @param items the items 项
	 */
	public ArrayWheelAdapter(String items[]) {

        this.items = items;
        LogUtil.info("tag", "I am here " + items.length);
	}

	@Override
	public String valueAt(int index) {
		// An out-of-range index yields null instead of throwing.
		if (index >= 0 && index < size()) {
			return items[index];
		}
		return null;
	}

    public String[] getItems() {
        // Returns the held array itself.
        return items;
    }

    @Override
	public int size() {
		return items.length;
	}

    @Override
    public int offset() {
        // Fixed at 5 whatever the item count.
        return 5;
    }
}
