/*
 * Holds one course together with its list of hot entries, each entry pairing a user with a video;
 * the fields are read and written only through plain accessors.
 */
package com.zendabex.student.homepage.bean;

import java.util.List;

public class PerformanceCourseAndHot {
	private PerformanceCourse course;
	private List<PerformanceTop3> hot;

	public PerformanceCourse getCourse() {
		return course;
	}

	public List<PerformanceTop3> getHot() {
		return hot;
	}

	public void setCourse(PerformanceCourse course) {
		this.course = course;
	}

	public void setHot(List<PerformanceTop3> hot) {
		this.hot = hot;
	}
}
