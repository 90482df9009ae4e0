/*
 * Holds one server endpoint (IPv4 address and port) together with optional login credentials and a
 * connection type. setHost checks the port, then either takes a dotted IPv4 literal as it is or
 * resolves the name and starts at the first resolved address. After that, changeHost moves the
 * current ip through the resolved addresses, one per call, until each alternative has been tried
 * once. equals and hashCode read only the current ip and port, so their results change as
 * changeHost, setIp or setPort alter those fields.
 */
package com.norsarex;

import com.norsarex.common.util.CommonUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostInfo {

	private String ip;
	private int port;
	private String username;
	private String password;

	public enum ConnectionType {
		DIRECT(0), HTTP(1), SOCKET4(2), SOCKET5(3);
		
		private final int index;
		
		ConnectionType(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
		
		/**
		 * Any index other than 0 to 3 falls back to DIRECT instead of failing, e.g. getType(7)
		 * returns DIRECT.
		 */
		public static ConnectionType getType(int index) {
			switch (index) {
			case 0:
				return DIRECT;
			case 1:
				return HTTP;
			case 2:
				return SOCKET4;
			case 3:
				return SOCKET5;

			default:
				return DIRECT;
			}
		}
		
	}
	
	private ConnectionType type = ConnectionType.DIRECT;
	
	private String ipRegex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
	private String[] ipList;
	/**
	 * Position in ipList of the address currently held in ip; only set from ipList by setHost and
	 * changeHost.
	 */
	private int activeNum;
	/**
	 * Counts the switches made since the last reset; changeHost compares it with size-1 to stop
	 * after every other address has been tried.
	 */
	private int changeMtCount = 0;

	public HostInfo(String ip, int port) {
		setHost(ip, port);

	}

	public void setHost(String ip, int port) {
		if (ip == null) {
			throw new IllegalArgumentException("Host Address Can Not Be Null!");
		}
		if ((port < 0) || (port > 65535)) {
			throw new IllegalArgumentException("Port out of range:" + port);
		}

		// ipList is cleared first, so an earlier lookup is never reused: a literal dotted IPv4
		// skips name resolution and leaves it unset, so changeHost then always returns false, and
		// a name whose lookup fails throws below.
		ipList = null;
		if (isValidIp(ip)) {
			this.ip = ip;
			this.port = port;
		} else {
			// domain name
			getIpList(ip);
			if(ipList == null || ipList.length == 0){
				throw new IllegalArgumentException("Domain name get ip list is null!");
			}
			this.ip = ipList[0];
			this.port = port;
			this.activeNum = 0;
	
		}
	}
	
	private boolean isValidIp(String ip) {
		Pattern pattern = Pattern.compile(ipRegex);
		Matcher match = pattern.matcher(ip);
		return match.matches();
	}
	
	/**
	 * Keeps at most the first five resolved addresses. If the lookup fails, ipList stays null, so
	 * setHost throws.
	 */
	private void getIpList(String domainName) {
		InetAddress[] addresses = null;
		try {
			 addresses = InetAddress.getAllByName(domainName);
			 if(addresses != null && addresses.length > 0){
				 ipList = new String[Math.min(addresses.length, 5)];
				 for(int i=0; i< addresses.length &&  i< 5; i++) {
					 InetAddress add = addresses[i];
					 ipList[i] =  add.getHostAddress();
					 System.out.println(add.getHostAddress());
				 }
			 }
	
		} catch (UnknownHostException e) {
			e.printStackTrace();
			
		}

	
	}
	
	/**
	 * Example with three resolved addresses and activeNum 0: the first call moves to index 1
	 * (count 1, true) and the second to index 2 (count 2, true). The third call sees count 2 >= 2,
	 * resets the count and returns false, leaving ip at index 2. The next round then wraps to
	 * index 0. A single address always returns false.
	 */
	public boolean changeHost(){
		if (ipList == null){
			return false;
		}
		int size = ipList.length;
		if (size == 1) {
			return false;
		} else if (changeMtCount >= size-1) {
			changeMtCount = 0;
			return false;
		}
		
		if ((activeNum < size-1)) {
			ip = ipList[++activeNum];
		} else {
			activeNum = 0;
			ip = ipList[activeNum];		
		}
		changeMtCount ++;    // 使用超过域名解析的IP个数，不再尝试连接
		return true;
	}


	public String getIp() {
		return this.ip;
	}

	public int getPort() {
		return this.port;
	}

	public String toString() {
		return this.ip + ":" + this.port;
	}

	/**
	 * Username, password and type are ignored, so two hosts with the same ip and port but
	 * different credentials are equal.
	 */
	public final boolean equals(Object obj) {
		if ((obj == null) || !(obj instanceof HostInfo)) {
			return false;
		}
		HostInfo sockAddr = (HostInfo) obj;

		boolean sameIP = false;
		if (this.ip != null) {
			sameIP = this.ip.equals(sockAddr.ip);
		} else {
			sameIP = (this.ip == null) && (sockAddr.ip == null);
		}

		if (sameIP && (this.port == sockAddr.port)) {

			return true;
		}
		return false;
	}

	/**
	 * Decided by the username alone; the password is not checked.
	 */
	public boolean needLogin() {
		if (CommonUtil.isNotBlank(username)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same two fields as equals, so equal objects give equal hashes.
	 */
	public final int hashCode() {
		if (this.ip != null) {
			return this.ip.hashCode() + this.port;
		} else {
			return this.port;
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public ConnectionType getType() {
		return type;
	}

	public void setType(ConnectionType type) {
		this.type = type;
	}

	/**
	 * Changes only ip, not ipList or activeNum, so a later changeHost goes back to an entry of the
	 * resolved list.
	 */
	public void setIp(String ip) {
		if(!CommonUtil.isIP(ip)){
			throw new IllegalArgumentException("Invalid IP Address");
		}
		this.ip = ip;
	}


	public void setPort(int port) {
		if ((port < 0) || (port > 65535)) {
			throw new IllegalArgumentException("Port out of range:" + port);
		}
		this.port = port;
	}




}
