package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.DiameterUtils;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.utils.DeamonApplicationHelper;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

/**
 * Held by the Connection; holds the incoming data buffer and the references
 * to Message objects queued for sending on that connection.
 */
class ConnectionBuffers {

    /**
     * Default constructor
     */
    ConnectionBuffers() {
    }

    /**
     * Return an input buffer to collect all incoming Ip related data
     * off the wire
     */
    ByteBuffer netInBuffer() {
        return _inBuffer;
    }

    /**
     * The app input buffer... may be the same as IpInbuffer().
     * Return the appropriate buffer for the connection. For normal
     * connections these will be the same... but not always
     */
    ByteBuffer appInBuffer() {
        // This is the same buffer as netInBuffer, so consuming here also frees space in the net
        // buffer.
        return _inBuffer;
    }

    /*
     * Hook for processing the net in buffer; nothing to do here since the
     * net in buffer is the same as the app in buffer.
     */
    void processNetInBuffer() { 
    }

    
    /*
     * make some space in the net InBuffer
     */
    void makeSpaceInNetInBuffer() {
        // Reassigned because makeSpaceInBuffer may return a new, larger buffer holding the same
        // data.
        _inBuffer = makeSpaceInBuffer(_inBuffer, 4096);
    }
    
    /*
     * consume data from the application input buffer
     */
    void consumeAppInBuffer(int consumed) {
        consume(appInBuffer(), consumed);
    }

    /**
     * return back a larger buffer (copy of) if passed buffer does not have
     * enough space for next IP...
     * @param inBuffer buffer to be checked for free
     * space... and if too small to be increased by 50% (and buffer returned)
     * @param byteCount bytes required in the buffer
     */
    static ByteBuffer makeSpaceInBuffer(ByteBuffer inBuffer,
            int byteCount) {
        synchronized (inBuffer) {
            if ((inBuffer.position() + byteCount) > inBuffer.capacity()) {
                int n = inBuffer.position();
                // Grows only once per call, by half the capacity. Example: capacity 524288,
                // position 522000, 4096 needed gives 526096 > 524288, so a 786432-byte buffer is
                // returned with position 522000.
                int newSize = inBuffer.capacity() * 3 / 2;
                ByteBuffer temp = ByteBuffer.allocate(newSize);
                // flip limits the copy to the bytes received so far, from 0 up to the old
                // position.
                inBuffer.flip();
                temp.put(inBuffer);
                temp.position(n);
                _logger.warning("Buffer "+inBuffer+" is overflow,"
                        +"allocate a new buffer " +temp);
                return temp;
            }
        }

        return inBuffer;
    }

    private static void consume(ByteBuffer buffer, int consumed) {
    	
        synchronized (buffer) {
            // Received data ends at position; bytes after consumed are kept and compact moves them
            // to the start. Example: position 100, consumed 60 leaves 40 bytes at the front with
            // position 40. consumed must not exceed position.
            buffer.limit(buffer.position());
            buffer.position(consumed);
            buffer.compact();
        }
    }
    
    /*
     * The total length of the Diameter message indicates how many bytes 
     * belong to a particular Diameter message, and may be used to locate 
     * the next Diameter message in a stream.
     * The minimum length of a Diameter message is 20, or 32 when the 
     * Diameter message contains an AVP.
     */

    private ByteBuffer _inBuffer = ByteBuffer.allocate(
    		DiameterUtils.getCapacityBytes(
    				DeamonApplicationHelper.getInstance().getConfig().getParameter( "Diameter", "Network.ConnectionBufferSize" ),
    				/*512K*/512*1024
    		));
    

    /**
     * Default logger for this class
     */
    protected static Logger _logger   = Logger.getLogger("com.hp.ocs.diameter");

    Queue<Message> _sendMessageQueue = new ConcurrentLinkedQueue<Message>();
    
    /**
     * Drops the message being sent, the queued messages and the buffered input.
     */
    public void clear() {
        _sendingMessageBuffer = null;
        _sendingMessage = null;
        _sendMessageQueue.clear();
        // Only resets position and limit; old bytes stay but count as free space.
        _inBuffer.clear();
    }

    
    ByteBuffer  _sendingMessageBuffer;
    Message _sendingMessage;
}
