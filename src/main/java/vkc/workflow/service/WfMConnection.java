/*
 * Holds one session to the Shark engine, either through its local library connection or its CORBA
 * connection. It also keeps the user name, password and engine name. connect and disconnect
 * forward to whichever connection is present, and CORBA failures are rethrown as the library's
 * exception types. Callers can then handle one set of exceptions.
 */
package vkc.workflow.service;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

/*
 * A wrapper for Shark CORBA connections and LIB connections.
 */
public class WfMConnection {
    private String username;
    private String password;
    private String engine;
    /**
     * Each constructor fills at most one connection field. The user and password constructor
     * leaves both null, so connect then only records values and disconnect does nothing.
     */
    private  SharkConnection sharkLIBConnection = null;
    private  WorkflowService.SharkConnection sharkCORBAConnection = null;
 
    
    
    public WfMConnection(String user, String pwd) {
        this.username = user;
        this.password = pwd;
    }
    public WfMConnection(SharkConnection sLIBConn) {
        this.sharkLIBConnection = sLIBConn;
    }
    public WfMConnection(WorkflowService.SharkConnection sCORBAConn) {
        this.sharkCORBAConnection = sCORBAConn;
    }
    public WorkflowService.SharkConnection getSharkCORBAConnection() {
        return sharkCORBAConnection;
    }
    public SharkConnection getSharkLIBConnection() {
        return sharkLIBConnection;
    }
    
    /**
     * The fields are stored before any remote call, so the getters show the last attempt even when
     * connect throws. scope is passed through but not kept. A library failure propagates
     * unchanged, and the CORBA call is then skipped.
     */
    public void connect(String userName, String pwd, String engine, String scope) throws BaseException, ConnectFailed {
        this.username = userName;
        this.password = pwd;
        this.engine = engine;
        if(this.sharkLIBConnection != null) {
            this.sharkLIBConnection.connect(userName, pwd, engine, scope);
        }
        try {
            if(this.sharkCORBAConnection != null) {
                this.sharkCORBAConnection.connect(userName, pwd, engine, scope);
            }
        }catch(WfBase.BaseException e) {
            throw new BaseException(e);
        }catch(WorkflowService.ConnectFailed e) {
            throw new ConnectFailed(e);
        }
    }
    
    /**
     * The stored user name, password and engine stay set after disconnecting, so a later connect
     * call can reuse them through the getters.
     */
    public void disconnect() throws BaseException, NotConnected{
        if(this.sharkLIBConnection != null) {
            this.sharkLIBConnection.disconnect();
        }
        try {
            if(this.sharkCORBAConnection != null) {
                this.sharkCORBAConnection.disconnect();
            }
        }catch(WfBase.BaseException e) {
            throw new BaseException(e);
        }catch(WorkflowService.NotConnected e) {
            throw new NotConnected(e);
        }
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
	public String getEngine() {
		return engine;
	}
	public void setEngine(String engine) {
		this.engine = engine;
	}
}
