// Stand-in for the sign-in service SDK's request task type (com.calterio.uniloginsdk.http); the
// app only tests for it in BaseActivity's handler.
package com.calterio.uniloginsdk.http;

public class LoginSDKRequestTask {
}
