/*
 * Thread factory that builds threads with the executor default factory, wraps each task in
 * PriorityRunnable at the default process thread priority, and gives every thread the same fixed
 * name.
 */
package app.concurrent;

import android.os.Process;

import androidx.core.util.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// 为创建的每个线程设置固定名称的线程工厂
public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory;
    private final String threadName;

    public NamedThreadFactory(String name) {
        this.defaultFactory = Executors.defaultThreadFactory();
        Preconditions.checkNotNull(name, "Name must not be null");
        this.threadName = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = this.defaultFactory.newThread(new PriorityRunnable(r, Process.THREAD_PRIORITY_DEFAULT));
        // Every thread from one factory gets this same name, not a numbered one.
        thread.setName(this.threadName);
        return thread;
    }
}
