package com.raltevel.smsfunbookapp;

/**
 * Receives the server's code and payload, or -1 or -2 with a message from RalteVelClient.
 */
interface RalteVelClientListener<T> 
{
	void processResponse(int code, String payload);
}
