// Stand-in for com.xsg.log (XSGLog's configuration) which no registry serves: holds where the log
// buffer lives, how large it may grow before it is rolled into the log folder, and whom to tell
// about write errors.
package com.xsg.log;

public class LogConfig {
    String directory;
    String prefix;
    int capacity = 80 * 1024;
    XSGLog.ErrorCallback errorCallback;

    /** Folder that receives the rolled log files. */
    public LogConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    /** Path of the buffer file that new entries are appended to. */
    public LogConfig setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    /** Size in bytes at which the buffer file is rolled into the folder. */
    public LogConfig setCapacity(int capacity) {
        this.capacity = capacity;
        return this;
    }

    public LogConfig setErrorCallback(XSGLog.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }
}
