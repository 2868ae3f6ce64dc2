/*
 * Callback reporting a finished task's result code and a string.
 */
package com.example.interfaces;

/**
 * @Description: app中任务完成的回调函数接口
 */
public interface OnTaskCompletedListener {

    public void onTaskCompleted(int taskResult, String query);

}
