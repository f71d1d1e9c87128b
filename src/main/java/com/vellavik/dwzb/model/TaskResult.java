/*
 * Task payload with two int show flags, an address link, an award count and a list of TaskInfo.
 * task_award_count is public and task_list is package-visible, so both can be written without
 * setters. task_award_count has no getter or setter at all.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class TaskResult {
		private int show_user_address;
		private int show_user_gift;
		public String task_award_count;
		List<TaskInfo> task_list;
		private String user_address_url;

	public String getUser_address_url() {
			return user_address_url;
		}

		public void setUser_address_url(String user_address_url) {
			this.user_address_url = user_address_url;
		}

	public int getShow_user_address() {
			return show_user_address;
		}

		public void setShow_user_address(int show_user_address) {
			this.show_user_address = show_user_address;
		}

		public int getShow_user_gift() {
			return show_user_gift;
		}

		public void setShow_user_gift(int show_user_gift) {
			this.show_user_gift = show_user_gift;
		}

		public List<TaskInfo> getTask_list() {
			return task_list;
		}

		public void setTask_list(List<TaskInfo> task_list) {
			this.task_list = task_list;
		}
	}
