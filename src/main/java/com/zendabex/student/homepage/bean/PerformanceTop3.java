/*
 * Pairs one user with one performance video, the element type of a course's hot list.
 */
package com.zendabex.student.homepage.bean;

public class PerformanceTop3 {
	private User user;
	private PerformanceVideo video;

	public User getUser() {
		return user;
	}

	public PerformanceVideo getVideo() {
		return video;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setVideo(PerformanceVideo video) {
		this.video = video;
	}
}
