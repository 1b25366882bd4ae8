package com.lanlarex.common.net;

/**
 * Something that can send a string message and report socket information as text.
 */
public interface IClient
{
	void send(String message);
	String getSocketInfo();
}
