/*
 * A plain mutable record of one task-status entry for a user: an id, the user id, a behaviour
 * string, a count, an insert-date string and a status code. It has no logic; callers fill and read
 * it through the getters and setters.
 */
package com.vellavik.dwzb.model;

public class TaskStatusInfo {
	
	private Integer id;
	private Integer user_id;
	private String task_behavior;
	/**
	 * Starts at 0 rather than null, so a freshly built entry already reads as a zero count.
	 */
	private Integer num = 0;
	private String tinsert_date;
	/**
	 * Starts at -1 rather than null, so getStatus returns -1 until setStatus is called.
	 */
	private Integer status =-1;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public String getTask_behavior() {
		return task_behavior;
	}
	public void setTask_behavior(String task_behavior) {
		this.task_behavior = task_behavior;
	}
	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	public String getTinsert_date() {
		return tinsert_date;
	}
	public void setTinsert_date(String tinsert_date) {
		this.tinsert_date = tinsert_date;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	

	
	
	
}
