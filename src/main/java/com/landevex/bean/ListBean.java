/*
 * Holds a name that cannot be changed and a top value that stays 0 until setTop is called.
 */
package com.landevex.bean;

/**
 * An entry of the top or sub list: its name and the top list it belongs to (1 category,
 * 2 language, 3 country, 4 order).
 */
public class ListBean {
	private String name;
	private int top;

	public ListBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
