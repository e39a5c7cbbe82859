/*
 * Holds one letter-grouped list of audiobook entries, with the group's letter and spell strings.
 */
package com.brinelor.robot.model;

import com.brinelor.robot.dao.YLAudiobooksList;

import java.util.ArrayList;
import java.util.List;

public class YLStoryContentListInfo {

	public String letter;

	public String spell;

	public List<YLAudiobooksList> contentInfos = new ArrayList<YLAudiobooksList>();
}
