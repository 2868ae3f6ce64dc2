/*
 * Listens on a fixed local TCP port while the service exists. Each connection is read on its own
 * thread until the peer closes it. The bytes are then decoded as UTF-8 and broadcast as the "str"
 * extra of action "com.jone.receiver", to receivers that hold `Globals.PERMISSION_BROADCAST`.
 */
package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.util.Globals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class AttendanceSocketService extends Service {

	/**
	 * The accept thread reads this flag and `onDestroy` clears it, so it is volatile.
	 */
	private volatile boolean isStarted = false;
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

	@Override
	public void onDestroy() {
		// 关闭端口，接受线程随之结束
		isStarted = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (clientSocket != null) {
				clientSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void startSocketServer() {
		// 如果Socket服务未启动
		if (!isStarted) {
			try {
				// If binding fails, the exception is swallowed and `isStarted` stays false, so the
				// accept thread's loop ends at once.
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
			// Closing the server socket in onDestroy makes `accept` throw. The loop then sees
			// `isStarted` is false and ends.
			while (isStarted) {
				try {
					/** 等待客户端请求 */
					final Socket client = serverSocket.accept();
					/** 初始化客户端Socket，在自己的线程里读，不挡住下一个连接 */
					new Thread() {
						@Override
						public void run() {
							initClientSocket(client);
						}
					}.start();
				} catch (Exception e) {
				}
			}
			super.run();
		}
	}

	/** 初始化客户端 */
	private void initClientSocket(Socket client) {
		// A new connection first closes the stream and socket of the previous one, so only the
		// latest connection is kept in the fields. Its whole input is read before anything is
		// broadcast.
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
			/** 初始化网络接口流，读的是本连接自己的流 */
			DataInputStream in = new DataInputStream(client.getInputStream());
			cInputStream = in;
			if (isRunnable) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // 读到的字节
				int b;
				while (((b = in.read()) != -1)) {
					bytes.write(b);
				} // 读完后按UTF-8将字节转换成字符

				String resultStr = new String(bytes.toByteArray(), "UTF-8");

				Intent intent = new Intent();
				intent.putExtra("str", resultStr);
				intent.setAction("com.jone.receiver");

				sendBroadcast(intent, Globals.PERMISSION_BROADCAST);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
