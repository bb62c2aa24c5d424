/**
 * Stands in for the voice FTP server (the app's default host 203.0.113.1 is not reachable here):
 * Apache FtpServer on 127.0.0.1, on a free port, serving one folder of voice zips read-only to one
 * user, at most bytesPerSecond (0: no limit). Point the app at it with the APP_SHARED_PREFS settings FTP_HOST and FTP_PORT.
 */
package com.pelrolia.chitatelapp;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

public class VoiceFtpServer {
	private final FtpServer server;
	public final int port;

	public VoiceFtpServer(File folder, String user, String password, int bytesPerSecond) throws Exception {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(folder.getAbsolutePath());
		account.setAuthorities(Collections.<Authority>singletonList(new TransferRatePermission(bytesPerSecond, 0)));
		userManager.save(account);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	public void stop() {
		server.stop();
	}
}
