/*
 * Plain holder for two text labels and an integer image id.
 */
package com.elnevel.data;

public class FirstThreeData {
	public String label1, label2;
	public int imgId;

	public FirstThreeData(String N_label1, String N_label2, int N_imgId) {
		label1 = N_label1;
		label2 = N_label2;
		imgId = N_imgId;
	}
}
