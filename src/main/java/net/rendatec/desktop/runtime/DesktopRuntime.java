/*
 * Entry point of the desktop runtime. main passes a launch argument, or on macOS an opened URI, to
 * start, which decodes it into a JSON Request and hands it to ModuleRunner. The runner's callback
 * calls processResponse, which copies the request identifiers onto the response and serializes it.
 * It then records the result either by HTTP PUT or in the local runtime_tramits table, closes the
 * local database and exits the JVM. REMOTE_SERVICE_FLAG picks between the two stores and also
 * decides whether start opens the database first.
 */
package net.rendatec.desktop.runtime;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.rendatec.desktop.runtime.database.DataHelper;
import net.rendatec.desktop.runtime.util.Desktop;
import net.rendatec.desktop.runtime.util.FeatureFlags;
import net.rendatec.desktop.runtime.util.TaskManagerUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public class DesktopRuntime {

  private static final String UTF_8 = "UTF-8";
  private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
  /**
   * Shared by start, which reads the Request, and processResponse, which writes the Response.
   */
  private ObjectMapper mapper = new ObjectMapper();
  private DataHelper dataHelper;
  private ModuleRunner moduleRunner;
  private static final Logger logger = Logger.getLogger(DesktopRuntime.class);
  
  public DesktopRuntime() {
    // Unknown JSON fields in the request are ignored instead of failing deserialization.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    dataHelper = new DataHelper();
    // The runner gets the same DataHelper that start opens and that processResponse writes to and
    // closes.
    moduleRunner = new ModuleRunner(dataHelper);
  }
  
  private void setupLookAndFeel() {
    try {
      // Reapplies the current look and feel before any module UI is built; a failure ends startup
      // with a DesktopException.
      UIManager.setLookAndFeel(UIManager.getLookAndFeel());
    }
    catch(UnsupportedLookAndFeelException e) {
      logger.error(Constants.RESOURCE_LOAD_ERROR, e);
      throw new DesktopException(Constants.RESOURCE_LOAD_ERROR);
    }
  }
  
  public void start(String[] params) {
    if(params == null || params.length == 0) {
      logger.error(Constants.STARTUP_PARAMS_NOT_DEFINED);
      throw new DesktopException(Constants.STARTUP_PARAMS_NOT_DEFINED);
    }
	String requestString = params[0];
    // With no colon, indexOf gives -1 and the substring keeps the whole argument; otherwise only
    // the text after the first colon is decoded, e.g. "app:abc" keeps "abc".
    int separatorIdx = requestString.indexOf(":");		
    logger.info("REQUEST encoded: " + requestString);
    // Drop the scheme prefix, decode the Base64 payload and strip escapes and the surrounding quotes
    requestString = requestString.substring(separatorIdx + 1, requestString.length());
	requestString = new String(Base64.decodeBase64(requestString), StandardCharsets.UTF_8);
    requestString = requestString.replaceAll("\\\\", "");
    // A decoded string shorter than two characters makes this substring throw
    // StringIndexOutOfBoundsException.
    requestString = requestString.substring(1, requestString.length()-1);

    logger.info("REQUEST decoded: " +  requestString);
    setupLookAndFeel();
    // Stays true in remote mode, where the database is never opened; only a DesktopException from
    // openDatabase clears it.
    boolean isServiceStarted = true;
    try {
      if(!FeatureFlags.isEnabled(FeatureFlags.REMOTE_SERVICE_FLAG))
        dataHelper.openDatabase();
    }catch(DesktopException ex) {
        isServiceStarted = false;
    }    
    if(isServiceStarted) {      
		Request request = null;
		try {
			// JsonParseException and JsonMappingException are IOException subtypes; all three end
			// startup with the same parse-error message.
			request = this.mapper.readValue(requestString, Request.class);
		}catch(JsonParseException e) {
			logger.error(Constants.PARSE_REQUEST_ERROR, e);
			throw new DesktopException(Constants.PARSE_REQUEST_ERROR);
		}catch(JsonMappingException e) {
			logger.error(Constants.PARSE_REQUEST_ERROR, e);
			throw new DesktopException(Constants.PARSE_REQUEST_ERROR);
		}catch(IOException e) {
			logger.error(Constants.PARSE_REQUEST_ERROR, e);
			throw new DesktopException(Constants.PARSE_REQUEST_ERROR);
		}
	    // request is assigned inside a try, so it is not effectively final; this copy lets the
	    // anonymous callback capture it.
	    final Request temporalRequest = request; 
	    this.moduleRunner.execute(request, false, new Module.ResponseAction() {
	      @Override
	      public void send(Response response) {
	        DesktopRuntime.this.processResponse(temporalRequest, response);
	      }
	    });		    	
    }else {      
      // When the local database cannot be opened, the autostart module runs operation A001 and the
      // process exits on its response without calling processResponse.
      Request request = new Request();
      request.setModule("autostart");
      request.setOperationCode("A001");
      this.moduleRunner.execute(request, true, new Module.ResponseAction() {
        @Override
        public void send(Response response) {
          System.exit(0);
        }
      });
    }
  }
  
  private void processResponse(Request request, Response response) {
    try {    	
      String moduleCode = request.getModule();
      String tramitId = request.getTramitId();
      String responseString = null;
      // A null response is only logged; the database is still closed and the process still exits.
      if(response != null) {
        // These four request values overwrite whatever the module set on the response.
        response.setModule(request.getModule());
        response.setOperationCode(request.getOperationCode());
        response.setTramitId(request.getTramitId());
        response.setUserName(request.getUserName());
        try {
          responseString = this.mapper.writeValueAsString(response);
          logger.info("RESPONSE: " + responseString);
        }catch(JsonParseException e) {
          logger.error(Constants.PARSE_RESPONSE_ERROR , e);
          throw new DesktopException(Constants.PARSE_RESPONSE_ERROR);
        }catch(JsonMappingException e) {
          logger.error(Constants.PARSE_RESPONSE_ERROR, e);
          throw new DesktopException(Constants.PARSE_RESPONSE_ERROR);
        }catch(IOException e) {
          logger.error(Constants.PARSE_RESPONSE_ERROR, e);
          throw new DesktopException(Constants.PARSE_RESPONSE_ERROR);
        }
        
        // Stored only when module and tramitId are both non-blank; e.g. a tramitId of "  " trims
        // to length 0 and nothing is stored.
        if(moduleCode != null && moduleCode.trim().length() > 0 && tramitId != null && tramitId.trim().length() > 0) {   	
        	logger.info("Tramit "+ tramitId +" finalized with result: "+ response.getResultCode());	
          //Enviamos al servidor vía PUT el request
            if(FeatureFlags.isEnabled(FeatureFlags.REMOTE_SERVICE_FLAG)) {
            	try {
					// The PUT runs on this thread, so a non-200 status or an I/O failure arrives
					// here and becomes an HTTP connection DesktopException.
					updateMessageToRemoteService(responseString);
				} catch (Exception e) {					
					logger.error(e.getMessage());
					throw new DesktopException(Constants.HTTP_CONNECTION_ERROR);
				}
            }else {
                // A null result code is stored as "ok" and a null message as empty; each value is
                // quote-escaped before going into its SQL literal.
                this.dataHelper.update("INSERT INTO runtime_tramits (module, tramitId, resultContent, resultCode, resultMessage) VALUES ('" + escapeSql(moduleCode) + "', '" + escapeSql(tramitId) + "', '" + escapeSql(responseString == null ? "{}" : responseString) + "', '" + escapeSql(response.getResultCode() == null ? "ok" : response.getResultCode()) + "', '" + escapeSql(response.getResultMessage() == null ? "" : response.getResultMessage()) + "')");	
            }           
        }
      }else {
        logger.info("RESPONSE: " + response);
      }
    }
    catch(SQLException e) {
      logger.error(Constants.DATABASE_ERROR, e);
      throw new DesktopException(Constants.DATABASE_ERROR);
    }
    finally {
      try {
    	// Closed only in local mode, matching start, which opens it only then.
    	if(!FeatureFlags.isEnabled(FeatureFlags.REMOTE_SERVICE_FLAG))
        	dataHelper.close();
      }
      catch(SQLException e) {
        logger.error(Constants.DATABASE_ERROR, e);
      }
    }    
    // Reached only when nothing above threw; a DesktopException propagates after the finally block
    // and skips this exit.
    System.exit(0);
  }

  // Doubles single quotes so the value is safe inside an SQL string literal
  private static String escapeSql(String value) {
    // e.g. it's becomes it''s; null is returned unchanged.
    return value == null ? null : value.replace("'", "''");
  }
 
  /**
   * Posts the JSON to the SERVICE_HOST property plus "/tramits"; a non-200 status throws, while an
   * IOException is only logged.
   */
  private void sendMessageToRemoteService(String responseString) {
	  new Thread(() ->{      
	      String url = Desktop.getProp(Desktop.SERVICE_HOST);
	      url = url +"/tramits";      
	      HttpClient client = HttpClientBuilder.create().build();
	      HttpPost post = new HttpPost(url);
			
	      post.addHeader("Accept", "application/json");
	      post.addHeader("Content-Type", "application/json");
	      post.addHeader("User-agent", USER_AGENT);
	      	      
			try {			
				StringEntity entity = new StringEntity(responseString, UTF_8);
				post.setEntity(entity);							
		        int status = client.execute(post).getStatusLine().getStatusCode();
		        if (status != HttpStatus.SC_OK) {
		            throw new RuntimeException(Constants.HTTP_CONNECTION_ERROR + " status " + status);
		        }
			} catch (IOException e) {	
				logger.error(Constants.HTTP_CONNECTION_ERROR, e);
			}	
	    }).run();
  }
  
  /**
   * Same request as the POST helper but with PUT, and an IOException is rethrown as
   * DesktopException. Calling run instead of start executes the body on the calling thread, so
   * these exceptions reach the caller.
   */
  private void updateMessageToRemoteService(String responseString) {
	  new Thread(() ->{      
	      String url = Desktop.getProp(Desktop.SERVICE_HOST);
	      url = url +"/tramits";      
	      HttpClient client = HttpClientBuilder.create().build();
	      HttpPut put = new HttpPut(url);
			
	      put.addHeader("Accept", "application/json");
	      put.addHeader("Content-Type", "application/json");
	      put.addHeader("User-agent", USER_AGENT);
	      	      
			try {			
				StringEntity entity = new StringEntity(responseString, UTF_8);
				put.setEntity(entity);							
		        int status = client.execute(put).getStatusLine().getStatusCode();
		        // Any status other than 200 counts as failure, including another 2xx such as 201.
		        if (status != HttpStatus.SC_OK) {
		            throw new RuntimeException(Constants.HTTP_CONNECTION_ERROR + " status " + status);
		        }
			} catch (IOException e) {	
				logger.error(Constants.HTTP_CONNECTION_ERROR, e);
				throw new DesktopException(Constants.HTTP_CONNECTION_ERROR);
			}	
	    }).run();
  }
  
  public static void main(String[] params) {
	  
    // On macOS the params array is not used; each opened-URI event starts a new DesktopRuntime
    // with the full URI as params[0].
    if(OSValidator.isMac()) {
      logger.info("OSX configuration started");
      java.awt.Desktop.getDesktop().setOpenURIHandler(event -> {
    	logger.info("URI Event, args: " + event.getURI().toString());
    	String param = event.getURI().toString();
	    new DesktopRuntime().start(new String[] { param });
      });
    }
    else {
        
      try {
        // Calls killLastPid and then saveLastPid on TaskManagerUtil; an IOException from either is
        // logged and startup goes on.
        TaskManagerUtil.instance().killLastPid();
                logger.info("Se mata el proceso");
        TaskManagerUtil.instance().saveLastPid();
                logger.info("Se guarda el ultimo PID");
      } catch (IOException e) {
        logger.error(e);
      }
      new DesktopRuntime().start(params);
    }
  }
  
}
