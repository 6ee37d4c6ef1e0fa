/*
 * Top-level result that groups the demo items with a list of course-and-hot-entry groups; both
 * fields stay null until set.
 */
package com.zendabex.student.homepage.bean;

import java.util.ArrayList;
import java.util.List;

public class PerformanceCourseResult {
	/**
	 * Declared as the concrete ArrayList type, so setDemo accepts only an ArrayList and not any
	 * List.
	 */
	private ArrayList<PerformanceDemo> demo;
	private List<PerformanceCourseAndHot> list;


	public ArrayList<PerformanceDemo> getDemo() {
		return demo;
	}

	public List<PerformanceCourseAndHot> getList() {
		return list;
	}

	public void setDemo(ArrayList<PerformanceDemo> demo) {
		this.demo = demo;
	}

	public void setList(List<PerformanceCourseAndHot> list) {
		this.list = list;
	}
}
