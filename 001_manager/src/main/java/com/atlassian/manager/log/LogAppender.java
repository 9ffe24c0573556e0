/*
 * Log4j appender that writes to LogManager's shared stream once activated.
 */
package com.atlassian.manager.log;

import org.apache.log4j.WriterAppender;

public class LogAppender extends WriterAppender {

    public void activateOptions() {
        setWriter(createWriter(LogManager.getInstance().getOutputStream()));
    }

}
