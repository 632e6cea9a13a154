/*
 * Keeps traffic and latency statistics for one peer. messageSent and messageReceived update the
 * counters under one lock, pair each request with its answer by hop-by-hop id to measure latency
 * in milliseconds, sort that latency into buckets, and count each answer whose Result-Code is not
 * 2001. reset zeroes the counters and restores the sentinels. toString, getAnswerStatMap, clone
 * and subtract take the same lock to read a consistent snapshot. peakSample is meant to be called
 * at a fixed interval so that it can track the busiest interval seen.
 */
package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.AVP;
import com.hp.ocs.diameter.message.AVP_Unsigned32;
import com.hp.ocs.diameter.message.InvalidAVPLengthException;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.diameter.message.MessageHeader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Statistical information for peer.
 */
public class PeerStat {

	
	public long _uptime = System.currentTimeMillis();
	public long _lastResetTime = System.currentTimeMillis();
	/**
	 * Holds a wall-clock time once the peer is marked down; -1, which reset restores, means up,
	 * and toString prints the down time only when this is positive.
	 */
	public long _downTime = -1;
	public long _octetsReceived;
	public long _octetsSent;
	public long _messageReceived;
	public long _messageSent;
	public long _requestSent;
	public long _answerSent;
	public long _requestRecieved;
	public long _answerReceived;
	public long _answerErrorReceived;
	public long _answerErrorSent;
	/**
	 * Starts at 0, but reset sets it to Integer.MIN_VALUE; toString shows that sentinel as 0.
	 */
	public int _latencyTimeMax;
	/**
	 * Starts at the sentinel reset uses, so the first latency sample lowers it.
	 */
	public int _latencyTimeMin = Integer.MAX_VALUE;
	/**
	 * Sum and count of latency samples in whole milliseconds; latencyTimeAverage and toString
	 * divide them with integer division.
	 */
	private long _latencyTimeTotal;
	private long _latencyTimeCount;
	
	/**
	 * Retransmission counters are read only through the getters and toString; clone and subtract
	 * do not copy them.
	 */
	private long _retransmitedSent;
	private long _requestRetransmitedSent;
	private long _answerRetransmitedSent;
	
	private long _retransmitedReceived;
	private long _requestRetransmitedReceived;
	private long _answerRetransmitedReceived;

	//  Map from result code to count.
	private Map<Integer, Long> _answerReceived_result2counter = new HashMap<Integer, Long>();
	/**
	 * Counts non-success Result-Codes of answers this side sent; an answer with no Result-Code AVP
	 * is counted under key -1.
	 */
	private Map<Integer, Long> _answerSent_result2counter = new HashMap<Integer, Long>();
	/**
	 * Ascending bucket bounds in ms; _latencyTimePartition has one extra slot for latencies at or
	 * above the last bound, so both arrays must change together.
	 */
	public int[] _latencyTimePartitionDefinition = new int[]{50,100,150,200,500,1000,5000};
	public long[] _latencyTimePartition = new long[_latencyTimePartitionDefinition.length+1];
	// Map from hop-by-hop id to system.nanoTime.
	private Map<Integer,Long> _hop2RequestTime = new HashMap<Integer,Long>();
	/**
	 * Gives toString the connection and is passed on to the copies made by clone and subtract.
	 */
	private Peer _peer;
	/**
	 * Key 1 is received result-code counts, key 2 is sent result-code counts, key 3 is latency
	 * bucket bound to count, with Integer.MAX_VALUE for latencies at or above the last bound.
	 */
	private Map<Integer,HashMap> answerStatMap = new ConcurrentHashMap<Integer,HashMap>();

	/**
	 * Guards every counter and both result-code HashMaps, which are not thread-safe on their own;
	 * it is reentrant, so octetsReceived can call reset while holding it.
	 */
	private final Lock _lock = new ReentrantLock();
	/**
	 * Latency warnings are logged only when this is positive; -1 turns them off.
	 */
	private int _warningLatencyTime  = -1;
	
	/**
	 * Rebuilds the shared answerStatMap on every call and returns that same instance, so a
	 * reference returned earlier changes on the next call; only the inner maps are fresh copies.
	 */
	public Map<Integer, HashMap> getAnswerStatMap() {
		
		_lock.lock();
		try{
			answerStatMap.clear();
			answerStatMap.put(1, new HashMap<Integer, Long>(_answerReceived_result2counter));
			
			answerStatMap.put(2, new HashMap<Integer, Long>(_answerSent_result2counter));

			HashMap<Integer, Long> _latencyTimePartitionTmp = new HashMap<Integer, Long>();
			for(int i=0;i<this._latencyTimePartitionDefinition.length;i++){
				_latencyTimePartitionTmp.put(this._latencyTimePartitionDefinition[i], this._latencyTimePartition[i]);
			}
			// Latencies at or above 5000 ms are reported under the key Integer.MAX_VALUE.
			_latencyTimePartitionTmp.put(Integer.MAX_VALUE, this._latencyTimePartition[this._latencyTimePartitionDefinition.length]);
			answerStatMap.put(3, _latencyTimePartitionTmp);
			
		} finally {
			_lock.unlock();
		}
		
		return answerStatMap;
	}

	private static Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
	
	public PeerStat(Peer peer){	
		_peer = peer;
	}
	/**
	 * Leaves _uptime, pending request times, _peakTimespan and the warning threshold unchanged;
	 * the new _lastResetTime makes a later subtract against an older snapshot fall back to clone.
	 */
	public void reset() {
		
		_lock.lock();
		try{
			
			_lastResetTime = System.currentTimeMillis();
			_octetsSent = 0;_octetsReceived = 0;
			
			_messageSent = 0;_messageReceived = 0;_answerSent = 0;_requestSent = 0;
			_answerReceived = 0;_requestRecieved = 0;_latencyTimeCount=0;_latencyTimeTotal=0;
			
			_answerErrorSent=0;_answerErrorReceived=0;
			
			// Sentinels ensure the first latency sample after a reset replaces both the minimum
			// and the maximum.
			_latencyTimeMin = Integer.MAX_VALUE;_latencyTimeMax = Integer.MIN_VALUE;
			
			for (int i=0;i < _latencyTimePartition.length;i++){
				_latencyTimePartition[i] = 0;
			}
			
			_peakMaxSent=0;_peakMaxReceived=0;_peakLastSent=0;_peakLastReceived=0;
	
			// active and down peer.
			_downTime = -1;
			
			_answerRetransmitedSent=0;
			_requestRetransmitedSent=0;
			_retransmitedSent=0;
			_answerRetransmitedReceived=0;
			_requestRetransmitedReceived=0;
			_retransmitedReceived=0;
			
			_answerReceived_result2counter.clear();
			_answerSent_result2counter.clear();
		} finally{
			_lock.unlock();
		}
	}
	
	/**
	 * Returns 0 when there are no samples; it reads the fields without taking the lock.
	 */
	public long latencyTimeAverage(){
		return _latencyTimeCount>0?_latencyTimeTotal/_latencyTimeCount:0;
	}
	
	public String toString(){
		
		_lock.lock();
		try{
			
			StringWriter sw = new StringWriter();
			PrintWriter w = new PrintWriter(sw);

			w.printf("=== Peer %s reset at %s,up at %s ===\n",_peer._connection,new Date(_lastResetTime),new Date(_uptime));
			
			w.printf("Sent\t\tOctets:%d\tMessage:%d(T:%d)\tRequest:%d(T:%d)\tAnswer:%d(T:%d,E:%d)\n", _octetsSent,_messageSent,_retransmitedSent,_requestSent,_requestRetransmitedSent,_answerSent,_answerRetransmitedSent,_answerErrorSent);
			
			w.printf("Sent Error Answer Counter:");
			Iterator answerIt = _answerSent_result2counter.keySet().iterator();
			while(answerIt.hasNext()){
				int resultCode = (Integer)answerIt.next();
				w.printf("Count(%d)=%d,",resultCode,_answerSent_result2counter.get(resultCode));
			}
			w.println();
			
			w.printf("Received\tOctets:%d\tMessage:%d(T:%d)\tRequest:%d(T:%d)\tAnswer:%d(T:%d,E:%d)\n", _octetsReceived,_messageReceived,_retransmitedReceived,_requestRecieved,_requestRetransmitedReceived,_answerReceived,_answerRetransmitedReceived,_answerErrorReceived);
			
			w.printf("Received Error Answer Counter:");
			
			Iterator answerIt2 = _answerReceived_result2counter.keySet().iterator();
			while(answerIt2.hasNext()){
				int resultCode = (Integer)answerIt2.next();
				w.printf("Count(%d)=%d,",resultCode,_answerReceived_result2counter.get(resultCode));
			}
			w.println();

			// Sentinel min and max values are printed as 0 so that a peer with no samples shows no
			// misleading extremes.
			long latencyAverage = _latencyTimeCount > 0? _latencyTimeTotal/_latencyTimeCount : 0;
			int min = _latencyTimeMin == Integer.MAX_VALUE ? 0:_latencyTimeMin;
			int max = _latencyTimeMax == Integer.MIN_VALUE ? 0:_latencyTimeMax;
			
			w.printf("Latency time statistical %dms/%d, average %d ms,min %d ms,max %d ms.\n",_latencyTimeTotal,_latencyTimeCount,latencyAverage,min,max);
			
			// Prints the ranges 0-50ms, 50-100ms, up to 1000-5000ms, then 5000-... ms for the
			// overflow slot.
			for (int i=0 ; i < _latencyTimePartitionDefinition.length;i++){
				if (i==0){
					w.printf("0-%dms:%d\t",_latencyTimePartitionDefinition[i], _latencyTimePartition[i]);
				} else{
					w.printf("%d-%dms:%d\t",_latencyTimePartitionDefinition[i-1],_latencyTimePartitionDefinition[i],_latencyTimePartition[i]);
				}
			}
			w.printf("%d-... ms:%d\n",_latencyTimePartitionDefinition[_latencyTimePartitionDefinition.length-1],_latencyTimePartition[_latencyTimePartitionDefinition.length]);

			// Skipped until peakSample has run with a positive timespan, which avoids dividing by
			// zero; for example, 300 messages in 2000 ms prints 150 Msg/s.
			if (_peakTimespan > 0){
				w.printf("Peak receive %d in %dms(%d Msg/s),send %d in %dms(%d Msg/s)\n",_peakMaxReceived,_peakTimespan,_peakMaxReceived*1000/_peakTimespan,_peakMaxSent,_peakTimespan,_peakMaxSent*1000/_peakTimespan);
			}
			
			Connection conn = _peer._connection;
			
			// The peer may have no connection, so the queue line is printed only when one exists.
			if (conn != null) {

				w.printf("Send Queue %d,Max %d,Largest %d,Retransmitting Queue %d.\n",conn._buffers._sendMessageQueue.size(),conn._sendQueueSizeMax,conn._sendQueueLargest,conn.getRetransmitPendingRequestQueue().size());
			}
			
			if (_downTime > 0L){
				w.printf("Down at %s.", new Date(_downTime));
			}
			
			w.printf("================================\n");
			return sw.toString();
		} finally{
			_lock.unlock();
		}
		
	}

	public void messageSent(Message msg) {
		
		MessageHeader header = msg.header();

		_lock.lock();
		try{
			_messageSent ++;
			
			if (header.isRetransmit()){
				_retransmitedSent ++;
			}
			
			if (header.isRequest()){
				_requestSent ++;
				if (header.isRetransmit()){
					_requestRetransmitedSent ++;
				}
				// Stores when this request was sent; the answer that arrives with the same
				// hop-by-hop id in messageReceived removes the entry and gives the peer's response
				// time.
				_hop2RequestTime.put(header.hopByHopID(), System.nanoTime());
			} else {
				
				if (header.isError()){
					_answerErrorSent ++;
				}
				//answer
				_answerSent ++;
				
				if (header.isRetransmit()){
					_answerRetransmitedSent ++;
				}
				
				// The answer being sent is matched to a request received earlier, so the latency
				// measured here is this side's own processing time; requests that never get an
				// answer stay in the map.
				Long time = _hop2RequestTime.remove(header.hopByHopID());
				
				if (time != null){
					// answer sent: time since the matching request was received.
					int latencyTime = (int) ((System.nanoTime()- time)/1000000);
					
					if (_warningLatencyTime > 0 && latencyTime > _warningLatencyTime){
						_logger.warning("Too large latency time (" + latencyTime+">"+_warningLatencyTime+") when send message("+header+") to " + msg.getDestionationConnection() + (msg.getSourceConnection() == null ? ".":" from " + msg.getSourceConnection()));
					}
					
					_latencyTimeCount ++;
					_latencyTimeTotal += latencyTime;
					
					if (latencyTime > _latencyTimeMax){
						_latencyTimeMax = latencyTime;
					}
					
					if (latencyTime < _latencyTimeMin){
						_latencyTimeMin = latencyTime;
					}
					
					// Scans the bounds from the highest down to the first one the latency reaches.
					// For 250 ms it stops at 200 (index 3) and increments slot 4. For 30 ms no
					// bound matches, i ends at -1 and slot 0 is incremented. For 7000 ms it stops
					// at index 6 and slot 7 is incremented.
					int i=0;
					for (i=_latencyTimePartitionDefinition.length-1; i >= 0 ;i--){
						if (latencyTime >= _latencyTimePartitionDefinition[i]){
							break;
						}
					}
					
					
					_latencyTimePartition[i+1] ++; 
				}
				
				// Stays -1 when the answer has no Result-Code AVP or the AVP cannot be parsed, so
				// such answers are counted under -1.
				int resultCode = -1;
				
				try {
					// Result-Code AVP
					AVP avp = msg.find(268);
					if (avp != null) {
						resultCode = (new AVP_Unsigned32(avp)).queryValue();
					}
				} catch (InvalidAVPLengthException e) {
					_logger.log(Level.WARNING, "PeerStat ERROR!", e);
				}
				
				// 2001: DIAMETER_SUCCESS
				if (resultCode != 2001){
					Long counter = _answerSent_result2counter.get(resultCode);
					counter = counter==null?1L:counter +1 ;
					_answerSent_result2counter.put(resultCode,counter);
				}
	
			}
			
		}finally {
			_lock.unlock();
		}
	}
	
	public void messageReceived(Message msg) {
		messageReceived(msg,-1L);
	}
	
	/**
	 * receivedTime must be a System.nanoTime value; zero or a negative value, including the -1
	 * passed by the one-argument form, is replaced by the current time.
	 */
	public void messageReceived(Message msg,long receivedTime) {
		
		MessageHeader header = msg.header();
		
		if (receivedTime <= 0L){
			receivedTime = System.nanoTime();
		}

		_lock.lock();
		try{

			_messageReceived ++;
			
			if (header.isRetransmit()){
				_retransmitedReceived ++;
			}
			
			if (header.isRequest()){
				_requestRecieved ++;
				if (header.isRetransmit()){
					_requestRetransmitedReceived ++;
				}
				
				// Stores the arrival time of this request so that, when the answer is sent through
				// messageSent, this side's processing latency can be measured.
				_hop2RequestTime.put(header.hopByHopID(), receivedTime);
			} else {
				
				if (header.isError()){
					_answerErrorReceived ++;
				}
				
				if (header.isRetransmit()){
					_answerRetransmitedReceived ++;
				}

				_answerReceived ++;
				
				Long requestTime = _hop2RequestTime.remove(header.hopByHopID());
				
				if (requestTime != null){
					// received an answer from peer,peer is responsible for the time.
					int latencyTime = (int) ((receivedTime - requestTime)/1000000);
					
					if (_warningLatencyTime > 0 && latencyTime > _warningLatencyTime){
						_logger.warning("Too large latency time (" + latencyTime+">"+_warningLatencyTime+") when receive message("+header+") from " + msg.getSourceConnection());
					}
					
					_latencyTimeCount ++;
					_latencyTimeTotal += latencyTime;
					
					if (latencyTime > _latencyTimeMax){
						_latencyTimeMax = latencyTime;
					}
					
					if (latencyTime < _latencyTimeMin){
						_latencyTimeMin = latencyTime;
					}
					
					int i=0;
					for (i=_latencyTimePartitionDefinition.length-1; i >= 0 ;i--){
						if (latencyTime >= _latencyTimePartitionDefinition[i]){
							break;
						}
					}
					
					
					_latencyTimePartition[i+1] ++; 
				}
				
				// A received answer without a Result-Code is counted as 5005, while an answer
				// whose AVP cannot be parsed stays at -1.
				int resultCode = -1;
				try {
					// Result-Code AVP
					AVP avp = msg.find(268);
					if (avp != null) {
						resultCode = (new AVP_Unsigned32(avp)).queryValue();
					} else {
						// DIAMETER_MISSING_AVP
						resultCode = 5005;
					}
				} catch (InvalidAVPLengthException e) {
					_logger.log(Level.WARNING, "PeerStat ERROR!", e);
				}
				
				// 2001: DIAMETER_SUCCESS
				if (resultCode != 2001){
					Long counter = _answerReceived_result2counter.get(resultCode);
					counter = counter==null?1L:counter +1 ;
					_answerReceived_result2counter.put(resultCode,counter);
				}
			}
			
		}finally {
			_lock.unlock();
		}
	}
	
	/**
	 * If adding byteCount would push the long total negative, all statistics are reset first and
	 * counting starts again from this byteCount.
	 */
	public void octetsReceived(int byteCount){
		
		_lock.lock();
		try{
			if (_octetsReceived + byteCount < 0){
				reset();
			}
			
			_octetsReceived += byteCount;
		}finally {
			_lock.unlock();
		}
	}
	
	public void octetsSent(int byteCount){

		_lock.lock();
		try{
			if (_octetsSent + byteCount < 0){
				reset();
			}
			
			_octetsSent += byteCount;
		}finally {
			_lock.unlock();
		}
	}

	/**
	 * Returns the change since the earlier snapshot `other`; if `other` is null or a reset
	 * happened in between, the full current values are returned instead. Min and max are copied
	 * rather than subtracted, and `other` is read without taking its lock.
	 */
	public PeerStat subtract(PeerStat other){

		if (other == null){
			return clone();
		}
		
		if (other._lastResetTime != this._lastResetTime){
			// Counters were reset in between.
			return clone();
		}
		
		_lock.lock();
		try{
			
			PeerStat result = new PeerStat(_peer);
			
			result._answerErrorReceived = this._answerErrorReceived - other._answerErrorReceived;
			result._answerErrorSent = this._answerErrorSent - other._answerErrorSent;
			result._answerReceived = this._answerReceived - other._answerReceived;
			result._answerSent = this._answerSent - other._answerSent;
			result._latencyTimeCount = this._latencyTimeCount - other._latencyTimeCount;
			
			for (int i=0; i < this._latencyTimePartition.length;i++){
				result._latencyTimePartition[i] = this._latencyTimePartition[i] - other._latencyTimePartition[i];
			}
			
			result._latencyTimeTotal = this._latencyTimeTotal - other._latencyTimeTotal;
			result._messageReceived = this._messageReceived - other._messageReceived;
			result._messageSent = this._messageSent - other._messageSent;
			result._octetsReceived = this._octetsReceived - other._octetsReceived;
			result._octetsSent = this._octetsSent - other._octetsSent;
			result._requestRecieved = this._requestRecieved - other._requestRecieved;
			result._requestSent = this._requestSent - other._requestSent;
			result._latencyTimeMax = this._latencyTimeMax;
			result._latencyTimeMin = this._latencyTimeMin;
			
			result._lastResetTime = this._lastResetTime;
			result._uptime = this._uptime;
			
			return result;
		} finally{
			_lock.unlock();
		}
	}

	/**
	 * Copies the main counters and the latency buckets into a new instance; retransmission
	 * counters, result-code maps, peak values and the down time are not copied.
	 */
	@Override
	public PeerStat clone(){
		_lock.lock();
		try{
			PeerStat result = new PeerStat(_peer);
			result._answerErrorReceived = this._answerErrorReceived;
			result._answerErrorSent = this._answerErrorSent;
			result._answerReceived = this._answerReceived;
			result._answerSent = this._answerSent;
			result._lastResetTime = this._lastResetTime;
			result._latencyTimeCount = this._latencyTimeCount;
			result._latencyTimeMax = this._latencyTimeMax;
			result._latencyTimeMin = this._latencyTimeMin;
			System.arraycopy(this._latencyTimePartition, 0, result._latencyTimePartition, 0, this._latencyTimePartition.length);
			result._latencyTimeTotal = this._latencyTimeTotal;
			result._messageReceived = this._messageReceived;
			result._messageSent = this._messageSent;
			result._octetsReceived = this._octetsReceived;
			result._octetsSent = this._octetsSent;
			result._requestRecieved = this._requestRecieved;
			result._requestSent = this._requestSent;
			result._uptime = this._uptime;
			return result;
		}finally {
			_lock.unlock();
		}

	}

	/**
	 * Returns answers per second over `timer` milliseconds, using the larger of the sent and
	 * received answer counts; for example, 6000 answers over 60000 ms gives 100. `timer` must not
	 * be 0, or the long division throws ArithmeticException.
	 */
	public long getCAPS(long timer) {
		_lock.lock();
		try{
			return 1000*Math.max(_answerSent, _answerReceived) /timer;
		}finally{
			_lock.unlock();
		}
	}
	
	/**
	 * Peak statistics for CAPS.
	 */
	long _peakLastReceived;
	/**
	 * _peakLast* hold the message counters seen at the previous sample, _peakMax* hold the largest
	 * per-interval change, and _peakTimespan holds the most recent interval in ms.
	 */
	long _peakLastSent;
	int _peakTimespan;
	long _peakMaxReceived;
	long _peakMaxSent;
	
	public void setWarningLatencyTime(int latencyTime){
		_warningLatencyTime = latencyTime;
	}
	
	/**
	 * Samples the message counters and keeps the largest delta per timespan.
	 * @param timespan
	 */
	void peakSample(int timespan){
		// For example, with _messageReceived at 1000 and _peakLastReceived at 700, the change is
		// 300, and _peakMaxReceived rises to 300 if it was lower; reset zeroes both counters
		// together, so the first sample after a reset counts from zero.
		_lock.lock();
		try{
			_peakTimespan = timespan;
			long receivedDelta = _messageReceived - _peakLastReceived;
			
			_peakLastReceived = _messageReceived;
			
			if (_peakMaxReceived < receivedDelta){
				_peakMaxReceived = receivedDelta;
			}
			
			
			long sentDelta = _messageSent - _peakLastSent;
			
			_peakLastSent = _messageSent;
			
			if (_peakMaxSent < sentDelta){
				_peakMaxSent = sentDelta;
			}
		}finally{
			_lock.unlock();
		}
	}

	/**
	 * These getters read the fields without taking the lock, so they may return a value from the
	 * middle of an update.
	 */
	public long get_peakLastReceived() {
		return _peakLastReceived;
	}

	public long get_peakLastSent() {
		return _peakLastSent;
	}

	public long get_peakMaxReceived() {
		return _peakMaxReceived;
	}

	public long get_peakMaxSent() {
		return _peakMaxSent;
	}

	public int get_peakTimespan() {
		return _peakTimespan;
	}

	public long get_answerRetransmitedReceived() {
		return _answerRetransmitedReceived;
	}

	public long get_answerRetransmitedSent() {
		return _answerRetransmitedSent;
	}

	public long get_requestRetransmitedSent() {
		return _requestRetransmitedSent;
	}

	public long get_retransmitedReceived() {
		return _retransmitedReceived;
	}

	public long get_retransmitedSent() {
		return _retransmitedSent;
	}

	public long get_requestRetransmitedReceived() {
		return _requestRetransmitedReceived;
	}

	public long get_uptime() {
		return _uptime;
	}

	public long get_requestSent() {
		return _requestSent;
	}

	public long get_requestRecieved() {
		return _requestRecieved;
	}

	public long get_latencyTimeCount() {
		return _latencyTimeCount;
	}

	public long get_latencyTimeTotal() {
		return _latencyTimeTotal;
	}
	
	
}
