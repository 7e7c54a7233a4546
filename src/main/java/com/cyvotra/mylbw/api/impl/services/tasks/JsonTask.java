/*
 * Base for login-aware tasks of the LIGHT_HTTP type that carry a target URL, a result class T and
 * a text charset. The charset is UTF-8 unless a subclass calls setCharset. NotModifiedException
 * lets subclasses report a Not Modified reply as a checked exception.
 */
package com.cyvotra.mylbw.api.impl.services.tasks;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.reader.AppContext;
import app.reader.LoginAwareTask;

import app.task.TaskType;

/**
 * Base class for tasks that exchange JSON data.
 *
 */
public abstract class JsonTask<T> extends LoginAwareTask {
    private Charset charset = StandardCharsets.UTF_8;
    protected String url;
    protected Class<T> targetClass;

    public JsonTask(AppContext context) {
        super(context, TaskType.LIGHT_HTTP);
    }

    protected void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Exception for a "Not Modified" response.
     */
    protected static class NotModifiedException extends Exception {
        public NotModifiedException() {
        }
    }
}
