/*
 * A node in a phrase tree up to three levels deep; levels below 2 own a child list, while level-2
 * nodes are leaves with a null subArray.
 */
package com.prilerex.chinadaily;

import java.util.ArrayList;

public class CibaPhrase {
	public String chineseContent;

	public String englishContent;

	public int level; // 0-词组结构, 1-造句结构(有层次), 2-造句结构(无层次)

	public ArrayList<CibaPhrase> subArray;

	public CibaPhrase(int level) {
		this.level = level;
		if (this.level < 2) {
			this.subArray = new ArrayList<CibaPhrase>();
		}
	}
}
