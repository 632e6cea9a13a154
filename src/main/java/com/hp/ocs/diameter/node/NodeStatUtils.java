/*
 * Process-wide singleton that gathers message timing statistics in two optional background
 * threads. startLogRtt opens a file and starts a thread that takes the messages queued by stat and
 * writes one semicolon-separated line per message, with its raw timestamps and their differences.
 * startPeakSampler starts a thread that, every timespan milliseconds, sums the sent and received
 * counts over the node's active peers and keeps the largest increase seen between two samples.
 * stop interrupts both threads, and the log thread closes its file on the way out.
 */
package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.Message;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NodeStatUtils {
    /**
     * Eagerly created single instance; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static NodeStatUtils _instance = new NodeStatUtils();
    private BlockingQueue<Message> _messageQueue = new LinkedBlockingQueue<Message>();
    private Thread _threadLogRtt;
    private PrintWriter _writerLogRtt;
    private NodeManager _node;
    int _peakTimespan;
    private Thread _threadPeakSampler;
    /**
     * Running totals from the previous sample, used to compute the next delta.
     */
    long _peakLastReceived, _peakLastSent;
    /**
     * Largest per-interval deltas seen; they are not cleared when a new sampler starts.
     */
    long _peakMaxReceived, _peakMaxSent;

    public void startLogRtt(String fileName) {
        // Only one log thread may run, so a second call while it is alive is ignored.
        if (_threadLogRtt != null && _threadLogRtt.isAlive()) {
            System.out.println("LogRtt Thread already alive!");
            return;
        }

        // create a print-writer
        try {
            _writerLogRtt = new PrintWriter(new FileWriter(fileName));

        } catch (IOException e) {
            // Without a writer no thread starts, so stat keeps dropping messages.
            e.printStackTrace();
            // no writer, no log thread
            return;
        }

        // start the thread writing the queued messages
        _threadLogRtt = new ThreadLogRtt();
        _threadLogRtt.setName("ThreadLogRtt");
        _threadLogRtt.start();
    }

    public void stop() {
        if (_threadLogRtt != null) {
            _threadLogRtt.interrupt();
        }
        if (_threadPeakSampler != null) {
            _threadPeakSampler.interrupt();
        }
    }

    public static NodeStatUtils getInstance() {
        return _instance;
    }

    private NodeStatUtils() {
    }

    public void stat(Message message) {
        // Messages are queued only while a log thread runs to take them. The queue is unbounded,
        // so add never blocks the caller.
        if (_threadLogRtt != null && _threadLogRtt.isAlive()) {
            _messageQueue.add(message);
        }
    }

    public boolean isStartPeakSample() {
        return _threadPeakSampler != null && _threadPeakSampler.isAlive();
    }

    /**
     * Each call starts another sampler thread in place of the running one. The timespan is the
     * sleep between samples in milliseconds.
     */
    public void startPeakSampler(NodeManager node, int timespan) {
        // A running sampler is interrupted before the node and timespan fields it reads are
        // replaced.
        if (_threadPeakSampler != null) {
            _threadPeakSampler.interrupt();
        }
        _node = node;
        _peakTimespan = timespan;
        _threadPeakSampler = new ThreadPeakSampler();
        _threadPeakSampler.setName("ThreadPeakSampler");
        _threadPeakSampler.start();
    }

    private void updatePeak() {
        // A timespan of zero or less turns each sample into a no-op.
        if (_peakTimespan <= 0) {
            return;
        }

        long sent = 0;
        long received = 0;
        long delta;

        // gather numbers
        for (Peer peer : _node.getActivePeers()) {
            sent += peer._stat._messageSent;
            received += peer._stat._messageReceived;
            // Each peer also takes its own sample using the same timespan.
            peer._stat.peakSample(_peakTimespan);
        }

        // Analysis
        delta = received - _peakLastReceived;
        if (_peakMaxReceived < delta) {
            _peakMaxReceived = delta;
        }
        _peakLastReceived = received;

        delta = sent - _peakLastSent;
        if (_peakMaxSent < delta) {
            _peakMaxSent = delta;
        }
        _peakLastSent = sent;
    }

    private class ThreadLogRtt extends Thread {

        @Override
        public void run() {

            // write CSV header line
            _writerLogRtt
                    .printf("Time(ns);Request;HopID;EndID;Readable;RT1-Readable;RT0;RT1;RT2;ST1;ST2;ST9;RT1-RT0;RT2-RT1;RT2-RT0;ST2-ST1;ST9-ST2;ST9-ST1;ST9-RT0\n");
            // The loop ends either on the interrupt flag or on InterruptedException thrown out of
            // a blocking take.
            while (!interrupted()) {
                try {
                    Message message = _messageQueue.take();
                    _writerLogRtt.printf(
                            "%d;%b;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d\n", System
                                    .nanoTime(), message.header().isRequest(), message.header()
                                    .hopByHopID(), message.header().endToEndID(),
                            message._timeReadble, message._rt1 - message._timeReadble,
                            message._rt0, message._rt1, message._rt2, message._st1, message._st2,
                            message._st9, message._rt1 - message._rt0, message._rt2 - message._rt1,
                            message._rt2 - message._rt0, message._st2 - message._st1,
                            message._st9 - message._st2, message._st9 - message._st1,
                            message._st9 - message._rt0);

                    // no more data for now flush to disk
                    if (_messageQueue.isEmpty()) {
                        // Flushing only when the queue drains batches the disk writes under load.
                        _writerLogRtt.flush();
                    }

                } catch (InterruptedException e) {
                    break;
                }
            }

            _writerLogRtt.close();
        }
    }

    private class ThreadPeakSampler extends Thread {
        @Override
        public void run() {

            while (!interrupted()) {

                try {
                    // The sampler waits one full timespan before its first sample.
                    sleep(_peakTimespan);
                } catch (InterruptedException e) {
                    break;
                }

                updatePeak();
            }
        }
    }

}
