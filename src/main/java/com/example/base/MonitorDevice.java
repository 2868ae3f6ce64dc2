package com.example.base;

/**
 * A school video camera: address, port, login and its display name.
 */
public class MonitorDevice {
	private String ip;
	private int port;
	private String user;
	private String pwd;
	private String name;

	public MonitorDevice(String ip, int port, String user, String pwd, String name) {
		super();
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
