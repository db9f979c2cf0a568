/*
 * An empty class that declares no fields, methods or codes.
 */
package com.quabetra.letterpress.server;

public class ErrorCodes {
}
