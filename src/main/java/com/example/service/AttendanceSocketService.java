package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class AttendanceSocketService extends Service {

	private boolean isStarted = false;
	private ServerSocket serverSocket = null;
	private Socket clientSocket = null;
	private DataInputStream cInputStream = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		startSocketServer();
		super.onCreate();
	}

	private void startSocketServer() {
		// 如果Socket服务未启动
		if (!isStarted) {
			try {
				serverSocket = new ServerSocket(6661);
				isStarted = true;
			} catch (Exception e) {
			}
			AcceptThread acceptThread = new AcceptThread();
			acceptThread.start();

		}
	}

	/** 接受客户端请求的线程 */
	class AcceptThread extends Thread {
		@Override
		public void run() {
			while (isStarted) {
				try {
					/** 等待客户端请求 */
					Socket client = serverSocket.accept();
					/** 初始化客户端Socket */
					initClientSocket(client);
				} catch (Exception e) {
				}
			}
			super.run();
		}
	}

	/** 初始化客户端 */
	private void initClientSocket(Socket client) {
		boolean isRunnable = true;
		/** 关闭已有的数据流接口 */
		if (cInputStream != null) {
			try {
				cInputStream.close();
				cInputStream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/** 关闭已有的客户端连接 */
		if (clientSocket != null) {
			try {
				clientSocket.close();
				clientSocket = null;
			} catch (Exception e) {
			}
		}
		try {
			clientSocket = client;
			/** 初始化网络接口流 */
			cInputStream = new DataInputStream(clientSocket.getInputStream());
			if (isRunnable) {
				StringBuffer sb1 = new StringBuffer(); // 可变字符序列
				int ss;
				while (((ss = cInputStream.read()) != -1)) {
					sb1.append((char) ss);
				} // 将读取的字节转换成字符

				String resultStr = sb1.toString();

				Intent intent = new Intent();
				intent.putExtra("str", resultStr);
				intent.setAction("com.jone.receiver");

				sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
