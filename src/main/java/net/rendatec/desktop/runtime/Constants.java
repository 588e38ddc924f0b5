/*
 * Spanish user-facing messages that the runtime logs and passes to DesktopException;
 * MODULE_EXECUTION_ERROR and MODULE_ERROR have the same text.
 */
package net.rendatec.desktop.runtime;

public class Constants {

  public static final String AGENT_COULD_NOT_START = "El BAC DesktopRuntime no puede leer la configuracion de modulos.";
  public static final String STARTUP_PARAMS_NOT_DEFINED = "Parametros invalidos para iniciar el BAC DesktopRuntime.";
  public static final String MODULE_NOT_DEFINED = "Modulo no existe.";
  public static final String PARSE_REQUEST_ERROR = "Error al parsear el request.";
  public static final String PARSE_RESPONSE_ERROR = "Error al parsear la respuesta.";
  public static final String MODULE_EXECUTION_ERROR = "Error al ejecutar el modulo.";
  /**
   * Used for local database failures; a failure while closing is logged with it but not rethrown.
   */
  public static final String DATABASE_ERROR = "Error al interactuar con almacenamiento local.";
  public static final String MODULE_ERROR = "Error al ejecutar el modulo.";
  public static final String RESOURCE_LOAD_ERROR = "Error al cargar recurso visual.";
  public static final String PROPERTIE_LOAD_ERROR = "Error al cargar recurso de propiedades";
  public static final String FONT_LOAD_ERROR = "Error al cargar fuente.";
  /**
   * Thrown by processResponse and the HTTP helpers when sending to the remote service fails.
   */
  public static final String HTTP_CONNECTION_ERROR = "Error al enviar una solicitud al servidor";
  
}
