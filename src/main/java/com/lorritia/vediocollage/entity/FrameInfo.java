/*
 * Groups the cells of one frame layout in the order they were added, so get(0) is the first cell
 * added and get throws outside 0 to getContentSize()-1.
 */
package com.lorritia.vediocollage.entity;

import java.util.ArrayList;
import java.util.List;

public class FrameInfo {
	List<FrameContent> frameContents;

	public FrameInfo() {
		super();
		frameContents = new ArrayList<FrameContent>();
	}

	public void add(FrameContent frameContent) {
		frameContents.add(frameContent);
	}

	/**
	 * Returns the live list, so changes made through it show up in get and getContentSize.
	 */
	public List<FrameContent> getFrameContents() {
		return frameContents;
	}

	public int getContentSize() {
		return frameContents.size();
	}

	public FrameContent get(int index) {
		return frameContents.get(index);
	}

	@Override
	public String toString() {
		return "FrameInfo [frameContents=" + frameContents + "]";
	}
	
}
