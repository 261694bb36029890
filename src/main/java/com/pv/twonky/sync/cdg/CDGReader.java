/*
 * Streams CD+G packets from a URL and replays their drawing instructions onto a CDGRenderer in
 * real time. start opens the stream and launches a task that reschedules itself after every run.
 * Each run, processFrame reads 15 packets, applies them and repaints. When a MediaTimeProvider is
 * set, the gap between packet time and media position goes into drift, which stretches or shortens
 * the next delay. seek, pause and resume all stop the task first; seek then replays the reopened
 * stream without painting and restarts the task.
 */
package com.pv.twonky.sync.cdg;

import com.pv.twonky.sync.eventstream.MediaTimeProvider;
import com.pv.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CDGReader
{
    private static final String TAG = "CDGReader";

    /**
     * 20 frames of 15 packets give 300 packets per second, so a frame is due every 50 ms.
     */
    static final int FramesPerSecond = 20;
    static final int PacketsPerFrame = 15;
    static final int PacketsPerSecond = FramesPerSecond * PacketsPerFrame;
    static final int FrameInterval = 	1000/ FramesPerSecond; // 50ms
    /**
     * Byte 0 holds the command and byte 1 the instruction, both read through SC_MASK; instruction
     * data starts at byte 4.
     */
    static final int PacketSize = 24;
    
    static final byte	CDG_CMD = 0x09;

    static final byte	CDG_MEMORY_PRESET = 1;
    static final byte	CDG_BORDER_PRESET = 2;
    static final byte	CDG_TILE_BLOCK = 6;
    static final byte	CDG_SCROLL_PRESET = 20;
    static final byte	CDG_SCROLL_COPY = 24;
    static final byte	CDG_TRANPARENT_COLOR = 28;
    static final byte	CDG_LOAD_COLOR_TABLE_LOW = 30;
    static final byte	CDG_LOAD_COLOR_TABLE_HIGH = 31;
    static final byte	CDG_TILE_BLOCK_XOR = 38;
    
    static final byte	SC_MASK = 0x3F;
  
    private BufferedInputStream instream = null;
    private byte[] packet = new byte[PacketSize];
    private int[] frequency = new int[SC_MASK + 1];
    /**
     * Despite its name, this is incremented once per full packet, so packet time in ms is
     * frameCount * 1000 / 300; seek and resume depend on that.
     */
    int frameCount = 0;
    int cdgCount = 0;
    int bytesRead = 0;
    
    final long start = System.currentTimeMillis();
    
    private CDGRenderer viewer = null;
    private MediaTimeProvider timekeeper = null;
    private ScheduledExecutorService scheduleTaskExecutor;
    private String uri = "";
    
    /**
     * Milliseconds by which packet time is ahead of the media position, added to FrameInterval for
     * the next run and reset at each processFrame. It is static, so all instances share it.
     */
    static long drift = 0;
    
    private boolean mPaused = false;
    
    public CDGReader(CDGRenderer view)
    {
    	viewer = view;
    }
    
    /**
     * Starts the periodic process of reading and rendering CDG data.
     */
    public void start(String url)
    {
    	Log.v(TAG, "start CDG read ...");
    	
    	uri = url;
    	
    	try
    	{
    		// Any earlier stream is closed first. If a task is already running, startScheduler
    		// only logs a warning and the running task reads from the new stream.
    		if (instream != null)
    		{
	    		instream.close();
	    		instream = null;
    		}
    		URL urlobj = new URL(url);
    		URLConnection connection = urlobj.openConnection();
    		instream = new BufferedInputStream(connection.getInputStream());
    		startScheduler();
    	}
    	catch (MalformedURLException e)
    	{
    		Log.e(TAG, "MalformedURLException " + e);
    	}
		catch (IOException e)
		{
			Log.e(TAG, "IOException " + e);
		}
    }
    
    /**
     * Stops the CDG rendering and closes resources.
     */
    public void stop()
    {
    	// Does nothing when no task is running, for example after pause already stopped it;
    	// shutdownNow ends the task's rescheduling.
    	if (scheduleTaskExecutor != null)
    	{
	    	scheduleTaskExecutor.shutdownNow();
	    	scheduleTaskExecutor = null;
	    	
	    	try
	    	{
	    		instream.close();
	    		instream = null;
	    		Log.v(TAG, "stopped CDGReader, data input stream closed.");
	    	}
	    	catch (IOException ioe)
	    	{
	    		Log.e(TAG, "error closing data input stream.  " + ioe.getLocalizedMessage());
	    	}
    	}
    }
    
    /**
     * Replays the reopened stream from its first packet through processFrame(true), which still
     * applies every colour-table and tile instruction but skips painting. Example: 2000 ms gives
     * 2000 * 3 / 10 = 600 packets; whole frames are read until frameCount passes 600, ending at
     * 615.
     */
    public void seek(final long position)
    {
    	// 300 packets per second, so the packet to seek to is position (ms) * 3 / 10
    	long frameSeekTo = position * 3 / 10;
    	
    	// pause rendering
  		stop(); 
    	
  		// reset playback
  		frameCount = 0;
  		drift = 0;
  		
    	try
    	{
    		URL urlobj = new URL(uri);
    		URLConnection connection = urlobj.openConnection();
    		instream = new BufferedInputStream(connection.getInputStream());
    		
    		boolean hasMoreFrames = true;
    		// An I/O error is caught inside processFrame, which then returns false and ends the
    		// loop like end of stream.
    		while (frameCount <= frameSeekTo && hasMoreFrames)
    			hasMoreFrames = processFrame(true);

    		// resume rendering
    		startScheduler();
    	}
    	catch (IOException ioe)
    	{
    		ioe.printStackTrace();
    	}
    }
    
	public void pause()
	{
		mPaused = true;
		stop();
	}
	
	public boolean getIsPaused()
	{
		return mPaused;
	}
	
	/**
	 * Without a MediaTimeProvider it resumes from packet time; frameCount 615 gives 615 * 1000 /
	 * 300 = 2050 ms.
	 */
	public void resume()
    {
    	if (mPaused)
    	{
	    	mPaused = false;
	    	
	    	if (timekeeper != null)
	    		seek(timekeeper.getCurrentPosition());
	    	else
	    		seek((long)(frameCount * 1000.0f / PacketsPerSecond));
	    }
    }
    
    /**
     * Sets the provider of the current media position, used to compute the drift.
     * @param tc the media time provider
     */
    public void setMediaTimeProvider(final MediaTimeProvider tc)
    {
    	timekeeper = tc;
    }
    
    private void startScheduler()
    {
    	if (scheduleTaskExecutor == null)
    	{
	    	scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
	    	// The task keeps its own executor reference because stop() nulls the field, possibly
	    	// from inside the task when the stream ends.
	    	final ScheduledExecutorService executor = scheduleTaskExecutor;
	
	    	Callable<Void> task = new Callable<Void>()
	    	{
	    		@Override
	    		public Void call()
	    		{
	    			try
	    			{
	    				boolean hasMoreFrames = processFrame(false);
	    				if (!hasMoreFrames)
	    					stop();
	    			}
	    			finally
	    			{
	    				// Once stop() has called shutdownNow, isShutdown is true and the chain
	    				// ends. Otherwise the next run waits 50 + drift ms: drift 30 gives 80 ms,
	    				// and a negative total runs at once.
	    				if (!executor.isShutdown())
	    					executor.schedule(this, FrameInterval + drift, TimeUnit.MILLISECONDS);
	    			}
	    			
	    			return null;
	    		}
	    	};
	    	scheduleTaskExecutor.schedule(task, 0, TimeUnit.MILLISECONDS);
    	}
    	else
    	{
    		Log.w(TAG, "start called, already running.");
    	}
    }

    /**
     * Returns false when the last read hit end of stream with no bytes, or when an exception was
     * caught before that check.
     */
    private boolean processFrame(final boolean isSeek)
    {
    	drift = 0;
    	
    	boolean hasMoreFrames = false;
    	
    	try
    	{	
    		int packetCount = 0;
			while (packetCount < PacketsPerFrame)
			{	
				bytesRead = readPacket();
				// A partial packet at end of stream, or end of stream itself, ends the frame
				// early. Only -1 is treated as the end below.
				if (bytesRead != PacketSize)
					break;
				
				packetCount++;
				frameCount++;
				
				byte hi;
		  		byte lo;
		  		
		  		// Non-CD+G packets still count toward the 15 per frame and toward frameCount, so
		  		// packet time keeps advancing, but they are not drawn.
		  		if ((packet[0] & SC_MASK) != CDG_CMD)
		  			continue; // keep reading frame
		  		
		  		cdgCount++;
				frequency[packet[1] & SC_MASK]++;
	   			
		  		int inst = (packet[1] & SC_MASK);
		  
		  		switch (inst)
	  			{
	  				case CDG_MEMORY_PRESET:
	  					int color = packet[4] & 15;
		    			int repeat = packet[5] & 15;
		    			
		    			if (repeat == 0) // clear screen
		    			{
		    				Log.v(TAG, "memory preset, clear screen");
		    				viewer.clearScreen(color);
		    				continue; 
		    			}	    			
		    			break;
	  	        
					case CDG_BORDER_PRESET:
						int key = packet[4] & 15;
		    			Log.v(TAG, "border preset");
		    			viewer.clearBorder(key);
		    			break;
		    	
				    case CDG_TILE_BLOCK:
				    case CDG_TILE_BLOCK_XOR:
			    		paintTile(packet, (inst == CDG_TILE_BLOCK_XOR));
			    		break;
			    		
				    case CDG_SCROLL_PRESET:
				    	// scrolling is not supported
		    			break;
			    		
			    	case CDG_TRANPARENT_COLOR:
			    		// transparent color is not supported
		    			break;
		    	
				    // Eight 2-byte colour entries sit at bytes 4–19; this table fills renderer
				    // indices 0–7 and the high table fills 8–15.
				    case CDG_LOAD_COLOR_TABLE_LOW:
				    	for (int i = 0; i < 8; i++)
				    	{
				    		int j = 4 + (i * 2);  // table element pair	    			
				    		hi = packet[j];	    		
				    		lo = packet[j + 1];	
				    		byte[] colorcomponents = decodeColor(hi, lo);	
				    		viewer.setColor(colorcomponents[0], colorcomponents[1], colorcomponents[2], i); 
				    	}
				    	break;		
					
				    case CDG_LOAD_COLOR_TABLE_HIGH:
				    	for (int i = 0; i < 8; i++)
				    	{	
				    		int j = 4 + (i * 2);  // table element pair	    			
				    		hi = packet[j];	    		
				    		lo = packet[j + 1];
				    		byte[] colorcomponents = decodeColor(hi, lo);			
				    		viewer.setColor(colorcomponents[0], colorcomponents[1], colorcomponents[2], i + 8); 
				    	}
				    	break;
				}
			}
			
			// tell viewer to repaint itself
			long actualTime = (long)(frameCount * 1000.0f / PacketsPerSecond); 
			// Stays -1 while seeking or without a provider, leaving drift at 0. Example:
			// actualTime 2050 and position 2000 give drift 50, so the next run waits 100 ms.
			long displayTime = -1;
			if (!isSeek)
			{
				viewer.paint();
				
				if (timekeeper != null)
				{
					displayTime = timekeeper.getCurrentPosition();
					drift = actualTime - displayTime;
				}
			}
			if (bytesRead == -1)
			{
				Log.v(TAG, "end of file.  stopping");
			}
			else
				hasMoreFrames = true;
			
			Log.v(TAG, "currentTime " + displayTime + "  packetTime " + actualTime + "  drift " + drift);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "ERROR parsing CDG file.  " + e.getLocalizedMessage());
    	}
    	
    	return hasMoreFrames;
    }
    
    /**
     * Loops because read may return fewer bytes than asked. Returns 24 for a full packet, the
     * partial count if the stream ends mid-packet, and -1 only if it ends before any byte.
     */
    private int readPacket() throws IOException
    {
    	int total = 0;
    	while (total < PacketSize)
    	{
    		int n = instream.read(packet, total, PacketSize - total);
    		if (n == -1)
    			return (total == 0) ? -1 : total;
    		total += n;
    	}
    	return total;
    }

    private void paintTile(final byte[] packet, final boolean xor)
  	{   		
    		// get the two colors	    		
    		int colora =  packet[4] & 15;
    		int colorb =  packet[5] & 15;  

    		// y-index of the tile
    		int yindex = packet[6] & 31; 
    		
    		// x-index of the tile
    		int xindex = packet[7] & 63;			  
    
    		if (yindex >= 17 || xindex >= 49) return;
    		
    		// Tiles are 6 by 12 pixels. Example: xindex 2 and yindex 1 give xpos 12 and ypos 12;
    		// with the border offsets of 3 and 6, the tile covers x 15–20 and y 18–29.
    		int ypos = yindex * 12;
    		int xpos = xindex * 6;

    		for (int i1 = 0; i1 < 12; i1++)	    		
    		{	    		
    			// Row bytes packet[8] to packet[19] use their low six bits. i2 counts down while
    			// bits shifts right, so bit 0 is the rightmost pixel; row 0x20 gives colorb only
    			// to the leftmost pixel.
    			int bits = packet[8 + i1] & 63;					
    			int i2 = 5;
    			while (i2 >= 0)
    			{    
    				int color;
			  		if ((bits & 1) == 0)
			  			color = colora;
			  		else 	
			  			color = colorb;
			  		
			  		// set the pixel position, offset by the border
			  		int x = xpos + i2 + 3;
			  		int y = ypos + i1 + 6;
			  		
			  		viewer.setPixel(x, y, color, xor);
			  		
			  		bits = bits >> 1;
			  		i2 = i2 - 1;
			  	}
    		}
  	}

    /**
     * Unpacks 4-bit red, green and blue from two 6-bit bytes: hi bits 5–2 are red, hi bits 1–0
     * plus lo bits 5–4 are green, and lo bits 3–0 are blue. Example: hi 0x3C and lo 0x0F give 15,
     * 0, 15.
     */
    private byte[] decodeColor(byte hi, byte lo)
    {
      	int r = (( hi & 0x3F) >> 2) & 15;
      	int g = (( (hi & 3) << 2) | ((lo >> 4) & 3)) & 15;
      	int b = (lo & 15);
    
      	byte[] colors = { (byte)r, (byte)g, (byte)b };
    	return colors;
    }
}
