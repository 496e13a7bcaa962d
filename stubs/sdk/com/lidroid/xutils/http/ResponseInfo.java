// Stand-in for the xUtils 2 http ResponseInfo: carries the body of an answer in result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
