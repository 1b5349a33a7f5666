/*
 * Wraps one TCP client socket: connect opens it with a three-second timeout, reports the outcome
 * to the SocketListener, and starts a ReadLoop thread that appends incoming bytes to a shared
 * buffer. Bytes and read errors are not delivered from that thread. They wait in buffer and
 * pendingError until dispatchEvents is called, which hands them to the listener on the caller's
 * thread. Most access to the socket, streams, buffer and flags happens under this object's
 * monitor, so the reader, send, close and dispatch take turns. close shuts the streams first, then
 * waits for the reader to end.
 */
package sgt.communication.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

class SocketConnection
{
	 /**
	  * socketId is the id passed on by dispatchEvents; all three are copied from the latest
	  * connect call.
	  */
	 public int  socketId;
	 public String host, port;
	
	/**
	 * True only from a successful connect until closeStreams; ReadLoop stops on its next pass once
	 * it is false.
	 */
	protected boolean connected = false;
	protected Socket socket ;
	protected InputStream input;
	protected DataOutputStream output;
	/**
	 * Holds the bytes read since the last dispatch; once an error has been dispatched it is null.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	private Thread readThread;
	/**
	 * Set by ReadLoop when reading fails or the socket drops; dispatchEvents delivers it once,
	 * ahead of any buffered data, which is then dropped.
	 */
	private String pendingError;
	
	private SocketListener listener;
	
	SocketConnection(SocketListener listener)
	{  
		this.listener = listener;
	}
	
	/**
	 * Clears connected first, then closes and nulls output, input and socket in that order, but
	 * only when a socket exists and has connected; if a close throws, the later steps are skipped
	 * and the fields keep their values.
	 */
	private void closeStreams()
	{
		synchronized(this)
		{
	        this.connected = false;
	        
	        if( socket != null && socket.isConnected() )
	        {
	            try
	            {
	                this.output.close();
	                this.input.close();
	                this.socket.close();
	                
	                this.output = null;
	                this.input = null;
	                this.socket = null;
	            } 
	            catch (IOException e) 
	            {              
	            	e.printStackTrace();
	            }
	        }
		}
    }
	
	/**
	 * The streams are closed before the join so that the blocking read in ReadLoop can end; the
	 * wait is capped at 3000 ms before the thread reference is dropped.
	 */
	public void close()
	{
		 closeStreams();
	     
	     if( readThread != null )
	     {  
	    	 try { 
	    		 readThread.join( 3000 );   
	    		 
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}	    	 
	    	 readThread = null; 
	     }			
	}
	
	/**
	 * Runs entirely under the monitor, so send and dispatchEvents wait until the connect attempt
	 * is over; errCode 1 means connected and 0 means failed.
	 */
	public void connect(int socketId, String host, String port) throws SocketException			
	{			
		synchronized(this)
		{
	    	this.host = host;
	        this.port = port;
	        this.socketId = socketId;
	        
			// SocketException and UnknownHostException are subclasses of IOException, so they have
			// to be caught before it; each failure reports errCode 0 with its own message.
			try 
			{
				socket = new Socket();
				socket.setTcpNoDelay( true );
				// The port string is parsed here, for example "8080" to 8080; a non-numeric port
				// throws NumberFormatException, which none of the catches below handle.
				InetSocketAddress inetSocketAddress = new InetSocketAddress(InetAddress.getByName(host), Integer.valueOf(port));
				socket.connect( inetSocketAddress , 3000 );         

				if( socket.isConnected() )
				{
					output = new DataOutputStream(socket.getOutputStream());
					this.input = socket.getInputStream();	        
					
					// Set before the reader starts, because ReadLoop exits on its first check
					// while connected is false.
					connected = true;
					
					listener.onSocketConnected( socketId, 1, "SocketObj::connectToHost():connect success!!!"  );
					
					//Open Thread
					readThread = new Thread(new ReadLoop());
					readThread.start();
					
				} else {
					
			    	socket = null;
					listener.onSocketConnected( socketId, 0, "SocketObj::connectToHost():connect fail!!!"  );
				}
				
			} catch (SocketException ex) {
				
				ex.printStackTrace();
				listener.onSocketConnected( socketId, 0, "SocketObj::connectToHost():SocketException!!!"  );
				
			} catch (UnknownHostException ex) {
				
				ex.printStackTrace();
				listener.onSocketConnected( socketId, 0, "SocketObj::connectToHost():UnknownHostException!!!"  );
				
			} catch (IOException ex) {
				
				ex.printStackTrace();
				listener.onSocketConnected( socketId, 0, "SocketObj::connectToHost():IOException!!!"  );
			}  	
		}
	}
	
	/**
	 * Meant to be polled; for example, reads of 100 and then 50 bytes since the last call arrive
	 * as a single onCommandReceived call with 150 bytes, after which the buffer is reset.
	 */
	public void dispatchEvents()
	{
		synchronized(this)
		{
			if(this.pendingError != null )
			{
		        this.listener.onCommandFailed(this.socketId, this.pendingError);
		        this.pendingError = null;
			    this.buffer = null;
		        
			} else if (this.buffer != null && this.buffer.size() > 0) {
			
				byte[] arr = this.buffer.toByteArray();				    
				this.listener.onCommandReceived(this.socketId, arr, arr.length);
		        this.buffer.reset();
			}			  			
		}	
	}
	
	/**
	 * Writes the whole array, whatever iReadBytes says; if no socket exists or it is closed, the
	 * data is dropped silently, and a write IOException is only printed, not reported to the
	 * listener.
	 */
	public void send(byte[] bytes, int iReadBytes)
	{
		synchronized(this)
		{
			if( socket == null )
				return;
			
			if( socket.isClosed() )
				return;
			
			if( socket.isConnected() )
			{
				try 
				{
					output.write(bytes);
				    output.flush();
				    
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}	
		}
	}
	
	 private class ReadLoop implements Runnable
	 {
	     @Override
	     public void run()
	     {
	    	 // Each pass checks the state and copies the input stream under the monitor, then
	    	 // releases the monitor before the blocking read, so send and dispatch are not held up
	    	 // while it waits.
	    	 int iReadBytes = 0;
	    	 byte[] buff = new byte[4096];
	    	 InputStream in = null;
	         
	         while (true)
	         {	  
	        	 synchronized(SocketConnection.this)
	        	 {
		             if (!SocketConnection.this.connected)
		                 break;
		             
		             if(!SocketConnection.this.socket.isConnected()) 
		             {  
		            	 SocketConnection.this.connected = false;
		            	 SocketConnection.this.pendingError="SocketObj::onSocketData():m_Socket is not connectting!!!";
		            	 break;
		             }
		             in = SocketConnection.this.input;
	        	 }

	             try {
	            	
	            	 // A 10 ms pause between reads.
	            	 Thread.sleep(10);
	            	 
					} catch (InterruptedException e) {
	
						e.printStackTrace();
					}
					
	             try
	             {
					// A return of -1 means the peer closed the stream; the loop then ends without
					// setting pendingError, so the listener gets no error for a normal close.
					if ((iReadBytes = in.read(buff)) > 0)
					{
						synchronized( SocketConnection.this ) {
						    SocketConnection.this.buffer.write(buff, 0, iReadBytes);		           
						}					
					}
					else
						break;
					
				} catch (IOException e) {
				
					e.printStackTrace();
					
					SocketConnection.this.pendingError = "SocketObj::onSocketData():IOException!!!";
					
					break;
				}
	         }

	         // Every way out of the loop ends here, leaving connected false and the streams
	         // closed.
	         SocketConnection.this.closeStreams();
	    }
	 }
}
