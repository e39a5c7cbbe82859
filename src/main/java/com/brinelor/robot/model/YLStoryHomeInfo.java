/*
 * Holds a list of StoryInfo entries, each pairing string n with int v.
 */
package com.brinelor.robot.model;

import java.util.List;

public class YLStoryHomeInfo {

	public List<StoryInfo> set;

	static class StoryInfo {

		public String n;

		public int v;
	}
}
