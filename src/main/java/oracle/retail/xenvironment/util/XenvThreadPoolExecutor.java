package oracle.retail.xenvironment.util;

import dtv.util.DtvThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A thread pool executor that runs rejected tasks on the calling thread. The {@code RejectedExecutionHandler} logs
 * the rejection before calling {@code run()} directly on the rejected task.
 *
 */
public class XenvThreadPoolExecutor extends ThreadPoolExecutor {
    private static final Logger LOG = LogManager.getLogger(XenvThreadPoolExecutor.class);

    private static int getCorePoolSize(int argSize) {
        return argSize > 0 ? argSize : Runtime.getRuntime().availableProcessors();
    }

    private static long getKeepAliveSeconds(long argKeepAliveSeconds) {
        //If argKeepAliveSeconds < 0 Then convert it to 0
        return argKeepAliveSeconds < 0 ? 0L : argKeepAliveSeconds;
    }

    private static int getMaximumPoolSize(int argCorePoolSize, int argMaximumPoolSize) {
        int coreSize = getCorePoolSize(argCorePoolSize);
        // IF max pool size has not been set > core pool size, use the core
        // pool size. Else, use the max pool size.
        if (argMaximumPoolSize > coreSize) {
            return argMaximumPoolSize;
        } else {
            return coreSize;
        }
    }

    /**
     * Constructor
     *
     * @param argCorePoolSize if < 1, use the number of available processors
     * @param argMaximumPoolSize if not greater than the core pool size, the core pool size is used
     * @param argKeepAliveSeconds this is the maximum time that excess idle threads will wait for new tasks before terminating. if this
     * value is < 1 then it is converted to 0.
     * @param argThreadPrefix this is the thread name prefix to be used in this executor
     */
    public XenvThreadPoolExecutor(int argCorePoolSize, int argMaximumPoolSize, long argKeepAliveSeconds, String argThreadPrefix) {
        super(getCorePoolSize(argCorePoolSize),
                getMaximumPoolSize(argCorePoolSize, argMaximumPoolSize),
                getKeepAliveSeconds(argKeepAliveSeconds), TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(getCorePoolSize(argCorePoolSize)),
                DtvThreadFactory.makeForDaemons(argThreadPrefix), new LoggingCallerRunsRejectionPolicy());
    }

    private static class LoggingCallerRunsRejectionPolicy implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable argRunnable, final ThreadPoolExecutor argExecutor) {
            if (argExecutor.isShutdown()) {
                return;
            }
            LOG.debug(() -> "Running rejected task [" + argRunnable + "] on calling thread");
            // The submitter blocks until the task finishes, which slows submission under load.
            // After shutdown, rejected tasks are dropped silently.
            argRunnable.run();
        }
    }
}
