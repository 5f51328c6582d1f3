/*
 * Carries either the value or the exception from one MyAsyncTask run; it is package-private.
 */
package com.dranefen.kaidianbao.util;

class TaskResult<Result> {
	public Result result;
	public Exception exception;
}
