/*
 * Stand-in for the calling SDK's client (com.stringee, not served by any registry here). It holds
 * only what the project's own files call; the application keeps one through UILApplication.
 */
package com.stringee;

public class StringeeClient {
}
