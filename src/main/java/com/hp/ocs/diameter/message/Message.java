/*
 * Holds one Diameter message: a header plus a list of AVPs that are decoded lazily. decode checks
 * the lengths and header bits and keeps the AVP octets raw. Every AVP accessor first calls
 * tryDecodeAVPs, which parses those octets into the list once and then drops the raw copy.
 * prepareSend encodes an outgoing message into a cached byte array, which stays until
 * clearEncodeStatus, so AVP changes made after encoding need that call before sending again.
 * Result codes and the failed AVP found while decoding are kept for callers, along with nanosecond
 * timestamps passed to NodeStatUtils and path-based lookup and in-place update of nested grouped
 * AVPs.
 */
package com.hp.ocs.diameter.message;

import com.hp.ocs.diameter.node.Connection;
import com.hp.ocs.diameter.node.NodeStatUtils;
import com.hp.ocs.diameter.node.Peer;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @see MessageHeader
 */
public class Message
{
	/**
	 * Outcome of decode and of the lazy AVP decode. decoded and warnning both let tryDecodeAVPs
	 * accept the parsed list and drop the raw octets, while the other two keep them.
	 */
	public static enum DecodeStatus
	{
		decoded,/* ALL octets are under control,success */
		not_enough,/* not enough octets,can NOT decide */
		warnning,/* error,but can continue */
		error/* can NOT decode,bad code */
	};
	public MessageHeader header(){return _header;}
	private MessageHeader _header;
	private ArrayList<AVP> _avpList;
	/**
	 * raw AVP octets kept until the AVPs are first accessed
	 */
	private byte[] _avpsBytes;
	private static Logger _logger = Logger.getLogger("com.hp.ocs.diameter");
	public Message()
	{
		_header = new MessageHeader();
		_avpList = new ArrayList<AVP>(16);
		_avpsBytes = null;
		_lastResultCode = -1;
		_source = null;
	}
	/**
	 * Stays -1 until some check sets a result code; haveErrorCode treats values at or below zero,
	 * and 2001, as no error.
	 */
	private int _lastResultCode; 
	/**
	 * Set when AVP decoding stops at a bad AVP, or by setFailedAVP.
	 */
	private AVP_FailedAVP _failedAVP;
	public Message(Connection connection)
	{
		this();
		_source = connection;
	}
	/**
	 * Sums the header size and each AVP's encoded size after forcing the lazy decode, so raw
	 * octets are counted as parsed AVPs; encode passes this total to the header as its message
	 * length.
	 */
	public int encodeSize()
	{
		tryDecodeAVPs();
		int retval = 0;
		retval += header().encodeSize();
		for(AVP avp : _avpList)
		{
			retval += avp.encodeSize();
		}
		return retval;
	}
	/**
	 * Writes the header and then the AVPs back to back from offset 0, so buf must hold at least
	 * encodeSize() octets; unlike the private encode, nothing is cached.
	 */
	public void encode(byte[] buf)
	{
		tryDecodeAVPs();
		int pos = 0;
		int message_length = encodeSize();
		pos += header().encode(buf, pos, message_length);
		for(AVP avp : _avpList)
		{
			pos += avp.encode(buf, pos);
		}
	}
	/**
	 * Filled by the private encode; prepareSend skips encoding while it is non-null, so AVP edits
	 * made after that point are not sent until clearEncodeStatus resets it.
	 */
	private byte[] _encodedOctets;
	private ByteBuffer _encodedByteBuffer;
	private byte[] encode()
	{
		tryDecodeAVPs();
		int pos = 0;
		int message_length = encodeSize();
		_encodedOctets = new byte[message_length];
		pos += header().encode(_encodedOctets, pos, message_length);
		for(AVP avp : _avpList)
		{
			pos += avp.encode(_encodedOctets, pos);
		}
		_encodedByteBuffer = ByteBuffer.wrap(_encodedOctets);
		return _encodedOctets;
	}
	/**
	 * Reads only the first four octets at offset; for a first word of 0x01000040 the low 24 bits
	 * give 64. It does not check that the buffer holds that many octets.
	 */
	public static int decodeSize(byte[] buf, int offset)
	{
		int message_length = 0;
		int message_length_1_4 = PackUtils.unpack32(buf, offset);
		//message length is the low 24 bits of the first word
		message_length = (message_length_1_4 & ((1<<24)-1));
		
		return message_length;
	}
	public DecodeStatus decode(byte[] buf, int offset, int message_length)
	{
		// Octets available from offset; every later size test compares against this, not
		// buf.length.
		int buf_count = buf.length-offset;
		//4 octet boundry
		if( 0 != (message_length & 3) )
		{
			// A length not divisible by four is rejected, e.g. 22, since 22 & 3 is 2; the header
			// is still decoded when 20 octets are present, so its fields can be read along with
			// the error.
			_lastResultCode = 5015;
			if( buf_count < 20 )
			{
				return DecodeStatus.not_enough;
			}
			_header.decode(buf, offset);
			return DecodeStatus.error;
		}
		//size
		if( message_length < 20 )
		{
			_lastResultCode = 5015;
			if( buf_count < 20 )
			{
				return DecodeStatus.not_enough;
			}
			_header.decode(buf, offset);
			return DecodeStatus.error;
		}
		// Only now is a well-formed length checked against what has arrived, so a partial read
		// returns not_enough and can be retried with more octets.
		if( buf_count < 20 )
		{
			return DecodeStatus.not_enough;
		}
		if( buf_count < message_length )
		{
			return DecodeStatus.not_enough;
		}
		// From here on the header and AVP octets are kept even when a warning follows; the AVPs
		// are not parsed until first accessed.
		_header.decode(buf, offset);
		offset += 20;
		// Copies only this message's AVP octets, so any bytes of a following message in buf are
		// left out.
		_avpsBytes = new byte[message_length - 20];
		System.arraycopy(buf, offset, _avpsBytes, 0, _avpsBytes.length);
		
		if( header().version() != 1 )
		{
			_lastResultCode = 5011;
			return DecodeStatus.warnning;
		}
		// Any of the four lowest command-flag bits set makes the message a warning.
		if( (_header.getCommandFlags()&0xf) > 0 )
		{
			_lastResultCode = 5013;
			return DecodeStatus.warnning;
		}
		//a request must not carry the error bit,
		//and only a request may be marked as retransmitted
		if( (_header.isRequest()&&_header.isError())
			|| (_header.isRetransmit()&&!_header.isRequest()) )
		{
			_lastResultCode = 3008;
			return DecodeStatus.warnning;
		}
		
		return DecodeStatus.decoded;
	}
	public int getLastResultCode()
	{
		return _lastResultCode;
	}
	/**
	 * True only for a positive code other than 2001; the initial -1 counts as no error.
	 */
	public boolean haveErrorCode()
	{
		return _lastResultCode > 0 && _lastResultCode != 2001;
	}
	/**
	 * Walks _avpsBytes one AVP at a time, adding each to a freshly cleared list; on failure it
	 * returns early, so the list keeps the AVPs parsed before the failing one.
	 */
	private DecodeStatus decodeAvps()
	{
		int unprocessed = _avpsBytes.length;
		int offset = 0;
		_avpList.clear();
		while( unprocessed > 0 )
		{
			// Fewer than 8 octets cannot hold an AVP header.
			if( unprocessed < 8 )
			{
				_lastResultCode = 5014;
				return DecodeStatus.error;
			}
			int avp_size = AVP.decodeSize(_avpsBytes, offset, unprocessed);
			if( 0 == avp_size )
			{
				_lastResultCode = 5014;
				return DecodeStatus.error;
			}
			// The AVP is decoded from the octets that remain, so the Failed-AVP can carry its
			// header.
			if( avp_size > unprocessed )
			{
				// the AVP runs past the message: its header names it in the Failed-AVP
				AVP avp = new AVP();
				avp.decode(_avpsBytes, offset, unprocessed);
				_failedAVP = new AVP_FailedAVP(avp);
				_lastResultCode = 5014;
				return DecodeStatus.error;
			}
			AVP avp = new AVP();
			if( !avp.decode(_avpsBytes, offset, avp_size) )
			{
				_failedAVP = new AVP_FailedAVP(avp);
				_lastResultCode = 5014;
				return DecodeStatus.error;
			}
			// Any of the five lowest flag bits set stops the walk with a warning; AVPs after this
			// one are not added, and tryDecodeAVPs then drops the raw octets.
			if( (avp.getFlags() & 0x1f) > 0 )
			{
				_failedAVP = new AVP_FailedAVP(avp);
				_lastResultCode = 3009;
				return DecodeStatus.warnning;
			}
			_avpList.add(avp);
			offset += avp_size;
			unprocessed -= avp_size;
			
		}//while all members get ready
		
		if( unprocessed != 0 )
		{
			_lastResultCode = 5015;
			return DecodeStatus.error;
		}
		return DecodeStatus.decoded;
	}
	/**
	 * A null _avpsBytes means nothing is pending, and decoded or warnning sets it to null. After
	 * an error the raw octets stay, so each later accessor re-runs decodeAvps and logs the dump
	 * again.
	 */
	public DecodeStatus tryDecodeAVPs()
	{
		if( null == _avpsBytes )
		{
			//already decoded
		}else{
			DecodeStatus status = decodeAvps();
			switch(status)
			{
			// Falls through to decoded, so a warning also logs the count and releases the raw
			// octets.
			case warnning:
				_logger.log(Level.WARNING, "Message avp decode warnning!");
			case decoded:
				if( _logger.isLoggable(Level.FINE) )
				{
					_logger.fine("Message.decodeAvps to "+_avpList.size()+" AVPs at top level.");
				}
				_avpsBytes = null;
				break;
			case not_enough:
				_logger.warning("Message.decodeAvps: message length "+header().messageLength()+". not enough octets. ");
				hexDump(Level.WARNING, "Message octest(not include message header):\n", _avpsBytes, 0, _avpsBytes.length);
				break;
			case error:
				_logger.warning("Message.decodeAvps: message length "+header().messageLength()+". garbage octets. ");
				hexDump(Level.WARNING, "Message octest(not include message header):\n", _avpsBytes, 0, _avpsBytes.length);
				break;
			}
			return status;
		}
		return DecodeStatus.decoded;
	}
	public int size()
	{
		tryDecodeAVPs();
		return _avpList.size();
	}
	public AVP get(int index)
	{
		tryDecodeAVPs();
		return _avpList.get(index);
	}
	/**
	 * Drops any undecoded octets too, so AVPs not yet parsed are lost rather than parsed later.
	 */
	public void clear()
	{
		_avpList.clear();
		_avpsBytes = null;
	}
	
	/**
	 * not make copy and will retain the reference
	 * @param avp
	 */
	public void add(AVP avp)
	{
		// Decoding first keeps received AVPs ahead of the added one; a null argument is ignored
		// here, but not by the list and index overloads.
		tryDecodeAVPs();
		if( null != avp )
		{
			_avpList.add(avp);
		}
	}
	public void add(List<AVP> list) 
	{
		tryDecodeAVPs();
		_avpList.addAll(list);
	}
	public void add(int index, AVP avp)
	{
		tryDecodeAVPs();
		_avpList.add(index, avp);
	}
	public void remove(int index)
	{
		tryDecodeAVPs();
		_avpList.remove(index);
	}
	/**
	 * Returns a copy, so callers may add or remove on the message while looping; iterator()
	 * instead walks the live list.
	 */
	public Iterable<AVP> avps()
	{
		tryDecodeAVPs();
		return new ArrayList<AVP>(_avpList);
	}
	public Iterator<AVP> iterator()
	{
		tryDecodeAVPs();
		return _avpList.iterator();
	}
	public Iterator<AVP> iterator(int code)
	{
		return iterator(code, 0);
	}
	/**
	 * A vendor_id of 0 matches any vendor here, whereas find treats 0 as vendor 0 only.
	 */
	public Iterator<AVP> iterator(int code, int vendor_id)
	{
		tryDecodeAVPs();
		return new AVPIterator(_avpList.listIterator(), code, vendor_id);
	}
	/**
	 * Filters a live ListIterator by code and vendor; remove deletes from the message's own list.
	 */
	private class AVPIterator implements Iterator<AVP>
	{
		AVPIterator(ListIterator avpListIterator, int code, int vendor_id)
		{
			_avpListIterator = avpListIterator;
			_code = code;
			_vendor_id = vendor_id;
		}
		private ListIterator _avpListIterator;
		private int _code;
		private int _vendor_id;
		@Override
		public boolean hasNext()
		{
			// Passes over non-matching AVPs for good, then steps back over a match so the
			// following next() returns it; repeated hasNext calls therefore do not advance.
			while( _avpListIterator.hasNext() )
			{
				AVP avp = (AVP)_avpListIterator.next();
				if( avp.code() == _code 
					&& ((_vendor_id==0)||avp.vendorID() == _vendor_id)
					)
				{
					//didn't go forward
					_avpListIterator.previous();
					return true;
				}
			}
			return false;
		}

		@Override
		public AVP next()
		{
			// hasNext leaves the cursor just before the match, so this next() yields exactly that
			// AVP.
			if( !hasNext() )
			{
				throw new NoSuchElementException("Can NOT find next AVP(code:"+_code+",vendor:"+_vendor_id+").");
			}
			return (AVP)_avpListIterator.next();
		}

		@Override
		public void remove()
		{
			_avpListIterator.remove();
		}
	}
	/**
	 * Only the header is filled from the request; no AVPs are copied.
	 */
	public void prepareResponse(Message request)
	{
		header().prepareResponse(request.header());
	}
	public Iterable<AVP> subset(int code)
	{
		return subset(code, 0);
	}
	/**
	 * The returned view builds a fresh filtered iterator for each loop, so it sees later changes
	 * to the message.
	 */
	public Iterable<AVP> subset(int code, int vendor_id)
	{
		tryDecodeAVPs();
		return new Subset(this, code, vendor_id);
	}
	private class Subset implements Iterable<AVP>
	{
		Subset(Message msg, int code, int vendor_id)
		{
			_msg = msg;
			_code = code;
			_vendor_id = vendor_id;
		}
		Message _msg;
		int _code;
		int _vendor_id;
		@Override
		public Iterator<AVP> iterator()
		{
			return _msg.iterator(_code, _vendor_id);
		}
	}
	public AVP find(int code)
	{
		return find(code, 0);
	}
	/**
	 * Returns the first AVP with this exact code and vendor, or null; vendor 0 matches only vendor
	 * 0.
	 */
	public AVP find(int code, int vendor_id)
	{
		tryDecodeAVPs();
		for(AVP avp : _avpList)
		{
			if( avp.code() == code && avp.vendorID() == vendor_id)
			{
				return avp;
			}
		}
		return null;
	}
	/**
	 * Gives the list index of the first AVP with this code, from any vendor, or -1.
	 */
	public int findFirst(int code)
	{
		tryDecodeAVPs();
		int retval = 0;
		for(AVP avp : _avpList)
		{
			if( avp.code() == code)
			{
				return retval;
			}
			++retval;
		}
		return -1;
	}
	public int count(int code)
	{
		tryDecodeAVPs();
		int retval = 0;
		for(AVP avp : _avpList)
		{
			if( avp.code() == code)
			{
				++retval;
			}
		}
		return retval;
	}
	
	public int count(int code, int vendor_id)
	{
		tryDecodeAVPs();
		int retval = 0;
		for(AVP avp : _avpList)
		{
			if( avp.code() == code && avp.vendorID()==vendor_id)
			{
				++retval;
			}
		}
		return retval;
	}
	/**
	 * Capacity estimate: title plus newline, three characters per octet, and 15 for each started
	 * 16-octet line; for 32 octets that is title length + 1 + 96 + 45.
	 */
	private void hexDump(Level l, String title, byte[] buf, int offset, int len)
	{
		StringBuilder sb = new StringBuilder(title.length()+1+len*3+(len/16+1)*(4+10+1));
		sb.append(title).append('\n');
		sb = PackUtils.hexDump(sb, buf, offset, len);
		_logger.log(l, sb.toString());
	}
	/**
	 * Returns the live list without calling tryDecodeAVPs, so for a received message it is empty
	 * until some other accessor has run the lazy decode.
	 */
	public ArrayList<AVP> getAvpList()
	{
		return _avpList;
	}
	public AVP_FailedAVP getFailedAVP()
	{
		return _failedAVP;
	}
	public byte[] getEncodedOctets()
	{
		return _encodedOctets;
	}
	/**
	 * Null unless the private encode has run since the last clearEncodeStatus.
	 */
	public ByteBuffer getEncodedByteBuffer()
	{
		if( null == _encodedOctets )
		{
			return null;
		}
		if( null == _encodedByteBuffer )
		{
			return null;
		}
		return _encodedByteBuffer;
	}
	/**
	 * Nanosecond timestamps: _rt0 at construction, _rt1 and _rt2 around the receive task, _st1 at
	 * send or retransmit start, and _st9 at send end; the message is passed to NodeStatUtils at
	 * each end point.
	 */
	public long _rt0 = System.nanoTime(), _rt1, _rt2;
	public long _st1, _st2, _st9;
	public long _timeReadble;
	private Object _stateObject;
	/**
	 * Encodes only when no cached octets exist, so the first prepareSend fixes the bytes until
	 * clearEncodeStatus.
	 */
	public void prepareSend(Connection destionation_connection)
	{
		_st1 = System.nanoTime();
		_destionation = destionation_connection;
		if( null == _encodedOctets )
		{
			encode();
		}
	}
	Connection _destionation;
	public Connection getDestionationConnection()
	{
		return _destionation;
	}
	public Peer getDestionation()
	{
		if( null == _destionation ) return null;
		return _destionation._peer;
	}
	Connection _source;
	public Connection getSourceConnection()
	{
		return _source;
	}
	public Peer getSourcePeer()
	{
		if( null == _source ) return null;
		return _source._peer;
	}
	public void receivedTaskBegin()
	{
		_rt1 = System.nanoTime();
	}
	public void receivedTaskEnd()
	{
		_rt2 = System.nanoTime();
		NodeStatUtils.getInstance().stat(this);
	}
	public void sendEnd()
	{
		_st9 = System.nanoTime();
		NodeStatUtils.getInstance().stat(this);
	}
	public Object getStateObject()
	{
		return _stateObject;
	}
	public void setStateObject(Object o)
	{
		_stateObject = o;
	}
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(64);
		sb.append("Message{");
		sb.append("App=").append(header().applicationID());
		sb.append(",Req=").append(header().isRequest());
		sb.append(",Command=").append(header().commandCode());
		sb.append(",Hop=").append(header().hopByHopID());
		sb.append(",End=").append(header().endToEndID());
		// T shows the retransmit count.
		sb.append(",T=").append(_retransmittingCounter);
		sb.append("}");
		return sb.toString();
	}
	private int _retransmittingCounter;
	private MessageDictionary _dictionary;
	/**
	 * Also drops the cached dictionary, so the next getDictionary builds a new one for the changed
	 * message.
	 */
	public void clearEncodeStatus()
	{
		_encodedOctets = null;
		_encodedByteBuffer = null;
		_dictionary = null;
	}
	/**
	 * Only the first retransmit sets the flag and clears the cache, which forces re-encoding with
	 * the flag; later calls just count. Encoding happens in prepareSend, not here.
	 */
	public int prepareRetransmit(Connection destionation)
	{
		_st1 = System.nanoTime();
		if( !_header.isRetransmit() )
		{
			_header.setRetransmit(true);
			clearEncodeStatus();
		}
		++_retransmittingCounter;
		_destionation = destionation;
		return _retransmittingCounter;
	}
	/**
	 * Undoes prepareRetransmit; the cache is cleared only if the flag was set, and the counter
	 * always returns to 0.
	 */
	public void clearRetransmitStatus()
	{
		if( _header.isRetransmit() )
		{
			_header.setRetransmit(false);
			clearEncodeStatus();
		}
		_retransmittingCounter = 0;
	}
	public void setFailedAVP(AVP avp)
	{
		_failedAVP = new AVP_FailedAVP(avp);
	}
	public int getRetransmittingCounter()
	{
		return _retransmittingCounter;
	}
	/**
	 * Measured from _st1, so from the latest prepareSend or prepareRetransmit.
	 */
	public long getSendTimeNano(long current_nano_time)
	{
		return current_nano_time - _st1;
	}
	public MessageDictionary getDictionary()
	{
		return getDictionary(false);
	}
	/**
	 * Reuses the cached dictionary unless new_instance is true, and resets its failed AVP on every
	 * call.
	 */
	public MessageDictionary getDictionary(boolean new_instance)
	{
		if( null == _dictionary || new_instance )
		{
			_dictionary = new MessageDictionary(this);
		}
		_dictionary.setFailedAVP(null);
		return _dictionary;
	}
	/**
	 * @param path
	 * 	"vendor.code/vendor.code/...", the "vendor." part may be omitted for vendor 0
	 * @return the AVP found, or null
	 */
	public AVP findAVP(String path)
	{
		// Each token is vendor.code or just code; with no dot, indexOf gives -1 and substring(0)
		// takes the whole token, so "443/450" means vendor 0 at both levels. The top level uses
		// find with an exact vendor, and deeper levels search a grouped view of the previous
		// match. A parse failure is logged and yields null, as does an empty path.
		try
		{
			StringTokenizer st = new StringTokenizer(path, "/");
			AVP_Grouped group = null;
			while( st.hasMoreTokens() )
			{
				String next_token = st.nextToken();
				int vendor_id = 0;
				int vendorpos = next_token.indexOf('.');
				if( vendorpos >= 0 )
				{
					vendor_id = Integer.parseInt(next_token.substring(0,vendorpos));
				}
				int code = Integer.parseInt(next_token.substring(vendorpos+1));
				if( null != group )
				{
					AVP avp = group.find(code, vendor_id);
					if( null == avp )
					{
						return null;
					}
					if( st.hasMoreTokens() )
					{
						group = new AVP_Grouped(avp);
					}else{
						return avp;
					}
				}else{
					AVP avp = find(code, vendor_id);
					if( null == avp )
					{
						return null;
					}
					if( st.hasMoreTokens() )
					{
						group = new AVP_Grouped(avp);
					}else{
						return avp;
					}
				}
			}
		}catch(Exception e){
			_logger.log(Level.WARNING, "findAVP("+path+") error!", e);
		}
		return null;
	}
	/**
	 * example:
	 * 	"Subscription-Id/Subscription-Id-Type"
	 */
	public AVP findAvpByNamePath(String path)
	{
		// Builds a numeric path from the dictionary, always writing vendor.code, then reuses
		// findAVP.
		StringBuilder sb = new StringBuilder();
		StringTokenizer st = new StringTokenizer(path, "/");
		while( st.hasMoreTokens() )
		{
			String name = st.nextToken();
			int code = DictionaryManager.getInstance().avpCode(name);
			sb.append(DictionaryManager.getInstance().avpVendor(name)).append('.').append(code);
			if( st.hasMoreTokens() )
			{
				sb.append('/');
			}
		}
		return findAVP(sb.toString());
	}
	public boolean updateAVP(String path, byte[] payload)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(path, "/");
			// Holds the groups walked so far, innermost first because of addFirst.
			LinkedList<AVPGroupInfo> path_avps = new LinkedList<AVPGroupInfo>();
			while( st.hasMoreTokens() )
			{
				String next_token = st.nextToken();
				int vendor_id = 0;
				int vendorpos = next_token.indexOf('.');
				if( vendorpos >= 0 )
				{
					vendor_id = Integer.parseInt(next_token.substring(0,vendorpos));
				}
				int code = Integer.parseInt(next_token.substring(vendorpos+1));
				if( path_avps.size() != 0 )
				{
					AVPGroupInfo group = path_avps.getFirst();
					AVP avp = null;
					for(int i=0;i<group.groupSubAVPs.length;++i)
					{
						if( group.groupSubAVPs[i].code()==code 
							&& group.groupSubAVPs[i].vendorID()==vendor_id)
						{
							avp = group.groupSubAVPs[i];
							break;
						}
					}
					if( null == avp ) return false;
					if( st.hasMoreTokens() )
					{
						AVPGroupInfo group_info = new AVPGroupInfo();
						group_info.groupAVP = avp;
						//avp is exist and not new one 
						AVP_Grouped group_info_payload = new AVP_Grouped(avp);
						group_info.groupSubAVPs = group_info_payload.queryAVPs();
						path_avps.addFirst(group_info);
					}else{
						//re-encode the enclosing groups, innermost first
						avp.setPayload(payload);
						// This works because each group's AVP object is an element of its parent's
						// sub-AVP array; for "1/2/3" the list is [group 2, group 1], so AVP 2 is
						// re-encoded with the new AVP 3 before AVP 1 is re-encoded with AVP 2.
						for(AVPGroupInfo group_info : path_avps)
						{
							group_info.groupAVP.setPayload(AVP_Grouped.avps2byte(group_info.groupSubAVPs));
						}
						return true;
					}
				}else{
					// At the top level the AVP found is the one held in the list, so setting its
					// payload changes the message; the encoded cache is not cleared.
					AVP avp = find(code, vendor_id);
					if( null == avp ) return false;
					if( st.hasMoreTokens() )
					{
						AVPGroupInfo group_info = new AVPGroupInfo();
						group_info.groupAVP = avp;
						AVP_Grouped group_info_payload = new AVP_Grouped(avp);
						group_info.groupSubAVPs = group_info_payload.queryAVPs();
						path_avps.addFirst(group_info);
					}else{
						avp.setPayload(payload);
						return true;
					}
				}
			}//while next token
		}catch(Exception e){
			_logger.log(Level.WARNING, "findAVP("+path+") error!", e);
		}
		return false;
	}
	/**
	 * One level of an update path: a grouped AVP and its parsed sub-AVPs, whose encoded form is
	 * written back into it.
	 */
	private class AVPGroupInfo
	{
		AVP groupAVP;
		AVP[] groupSubAVPs;
	}
	/**
	 * These wrappers discard updateAVP's boolean, so a missing path is not reported to the caller.
	 */
	public void updateAVP_UTF8String(String path, String value)
	{
		byte[] payload = AVP_UTF8String.string2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_OctetString(String path, String value)
	{
		byte[] payload = AVP_OctetString.string2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Unsigned32(String path, int value)
	{
		byte[] payload = AVP_Unsigned32.int2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Unsigned64(String path, long value)
	{
		byte[] payload = AVP_Unsigned64.long2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Integer32(String path, int value)
	{
		byte[] payload = AVP_Integer32.int2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Integer64(String path, long value)
	{
		byte[] payload = AVP_Integer64.long2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Address(String path, InetAddress value)
	{
		byte[] payload = AVP_Address.InetAddress2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Float32(String path, float value)
	{
		byte[] payload = AVP_Float32.float2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Float64(String path, double value)
	{
		byte[] payload = AVP_Float64.double2byte(value);
		updateAVP(path, payload);
	}
	public void updateAVP_Time(String path, Date date)
	{
		long time = date.getTime();
		//seconds between 1900 and 1970, wrapped to 32 bits
		int time_32 = (int)((time/1000)+(-2085978496L));
		// For time 0 ms, time_32 is -2085978496, whose unsigned 32-bit value is 2208988800 seconds
		// from 1900.
		byte[] payload = PackUtils.pack32(time_32);
		updateAVP(path, payload);
	}
	/**
	 * time is milliseconds since 1970 and is converted as in the Date overload.
	 */
	public void updateAVP_Time(String path, long time)
	{
		int time_32 = (int)((time/1000)+(-2085978496L));
		byte[] payload = PackUtils.pack32(time_32);
		updateAVP(path, payload);
	}
}
