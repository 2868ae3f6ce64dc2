/*
 * Callback giving a chat image's list position and its local path.
 */
package com.example.interfaces;

/**
* @Description: app中图片下载完成回调接口
* 用在在线聊天中图片消息下载完成回调
 */
public interface IChatImageDownloadedListener {


	public void DownloadedCallback(int position,String localpath);

}
