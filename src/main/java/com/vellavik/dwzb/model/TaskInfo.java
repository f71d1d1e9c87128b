/*
 * Task entry with a read-only TaskStatusInfo, behavior, award amount, name and description. It
 * also has a public isloading flag that starts false and that callers set directly.
 */
package com.vellavik.dwzb.model;

public class TaskInfo {
    private TaskStatusInfo user_task;
    private String task_behavior;
    private int task_award_money_num;
    private String task_name;
    private String task_desc;
    public boolean isloading;

    public TaskStatusInfo getUser_task() {
        return user_task;
    }

    public String getTask_behavior() {
        return task_behavior;
    }

    public int getTask_award_money_num() {
        return task_award_money_num;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getTask_desc() {
        return task_desc;
    }
}
