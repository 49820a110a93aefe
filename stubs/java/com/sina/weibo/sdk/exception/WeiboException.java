package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK's WeiboException (no registry serves it): a failed Weibo request. */
public class WeiboException extends RuntimeException {
}
