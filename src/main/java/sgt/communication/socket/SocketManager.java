/*
 * Keeps one SocketConnection per integer socket id and acts as their shared listener, passing each
 * connect result, received data and error unchanged to the engine's static callbacks. Creating a
 * connection for an id first closes and removes any existing one. Sending looks the id up and does
 * nothing when it is absent. Received data and read errors reach the engine only when runLoop is
 * called, because it is what makes each connection dispatch its buffered bytes or its error.
 */
package sgt.communication.socket;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SocketManager implements SocketListener
{	
	/**
	 * Keys are boxed Integer ids, because the int socketId autoboxes on put, and lookups through
	 * getConnection must pass the same type to match.
	 */
	HashMap<Object, SocketConnection> connections;
	
	private SocketManager()
	{
		connections = new HashMap<Object, SocketConnection>();
	}
	
    /** 關閉 Socket 連線 */
	private void closeSocketConnect( int socketId )
	{
		// close can block for up to 3 s while the reader thread ends; only after that is the entry
		// removed.
		SocketConnection socketObj = getConnection(socketId);
		
		if( socketObj != null )
		{
			socketObj.close();
			connections.remove(socketId);	
		}	
	}
	
	/** 連線並創建 Socket 物件 */
	private void creatSocketConnect( int socketId, String host, String port )
	{
		SocketConnection socketObj;
		
	    try
	    {	     
	    	// After this, getConnection always returns null, so the branch below always builds and
	    	// registers a new connection before connect.
	    	closeSocketConnect(socketId);
	    	socketObj = getConnection(socketId); 
	    	
			// An id that is already in use has its old SocketConnection closed first, so a new one
			// is made and connected.
			if( socketObj == null ){			
			    socketObj = new SocketConnection(this); 
				connections.put(socketId, socketObj);	
			}

			socketObj.connect(socketId, host, port ); 
			
	    }catch( SocketException ex ){
	    	
	    	onCommandFailed( socketId, "SocketManager::creatSocketConnect():Exception!!!"); 	    	
	    	ex.printStackTrace();	
		}
	}
	
	private SocketConnection getConnection( Object socketId )
	{  
		SocketConnection socketObj = null;
		
		if(connections.containsKey(socketId)) 
			socketObj = connections.get(socketId);
		
		return socketObj;
	}

	/** Post Message Loop */
	private void runLoop()
	{
		Map.Entry<Object, SocketConnection> entry;	
		
		try 
		{				
			// Visits every connection once per call and makes it deliver its pending error or
			// buffered bytes; any exception during the walk is printed and ends that pass.
			Iterator<Map.Entry<Object, SocketConnection>> iterator = connections.entrySet().iterator(); 
			                
			while( iterator.hasNext())
			{
				entry = iterator.next();
				entry.getValue().dispatchEvents(); 
			}
			
		} catch (Exception e) {	
			
			e.printStackTrace();
		}				
	}
		
	/** 發送命令 */
	private void sendCommand( int socketId, byte[] command, int length )
	{
	    // Ids that are not registered are ignored; length goes to send, which writes the whole
	    // array anyway.
	    SocketConnection socketObj = getConnection(socketId); 
		
		if(socketObj != null)
		    socketObj.send(command, length);
	}
	
	/** 取得系統時間 */
	private long getMachineCurrentTime()
	{
		  // Milliseconds since the Unix epoch, taken from the device clock.
		  return System.currentTimeMillis();  
	}
	
	 // The engine that owns the sockets is not rebuilt; its stand-in (org.cocos2dx.lib) takes these.
	 private void onSocketConnectResponse( int socketId, int errCode, String errMsg ) { org.cocos2dx.lib.Cocos2dxEngine.onSocketConnectResponse(socketId, errCode, errMsg); }
	 private void onCommandResponse( int socketId, byte[] receivedBytes, int length ) { org.cocos2dx.lib.Cocos2dxEngine.onCommandResponse(socketId, receivedBytes, length); }
	 private void onCommandError( int socketId, String error ) { org.cocos2dx.lib.Cocos2dxEngine.onCommandError(socketId, error); }
		
	/**
	 * The three listener methods forward their arguments unchanged to the matching engine
	 * callbacks.
	 */
	@Override
	public void onSocketConnected(int socketId, int errCode, String errMsg) {
		onSocketConnectResponse(socketId, errCode, errMsg);		
	}

	@Override
	public void onCommandReceived(int socketId, byte[] bytes, int length) {
		onCommandResponse(socketId, bytes, length);
	}

	@Override
	public void onCommandFailed(int socketId, String errMsg) {
		onCommandError(socketId, errMsg);	
	}	
}
