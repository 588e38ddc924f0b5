/*
 * Runs a named operation of a pluggable module. The module id is looked up in modules.properties
 * to get a class name, the class is created by reflection, and its installation state is checked
 * and recorded in the runtime_modules table through the shared DataHelper. The operation code is
 * then mapped to a method name through operationCodes.properties, and that method is invoked with
 * the request and a wrapped response callback. The constructor loads both property files, so
 * lookups work as soon as an instance exists. Every load, database or reflection failure is logged
 * and rethrown as a DesktopException.
 */
package net.rendatec.desktop.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.rendatec.desktop.runtime.database.DataHelper;
import net.rendatec.desktop.runtime.database.QueryResult;
import net.rendatec.desktop.runtime.util.FeatureFlags;

import org.apache.log4j.Logger;

public class ModuleRunner {

    private static final Logger logger = Logger.getLogger(ModuleRunner.class);

    /**
     * Database helper shared with every module and installer this runner creates; its query and
     * update methods are synchronized on that one helper.
     */
    private DataHelper dataHelper;

    /**
     * Maps a module id to a fully qualified class name; filled once by load().
     */
    private Properties modules = new Properties();

    /**
     * Maps "<moduleId>.<operationCode>" keys to method names; filled once by load() and read by
     * execute().
     */
    private Properties operationCodes = new Properties();

    public ModuleRunner(DataHelper dataHelper) {
        this.dataHelper = dataHelper;
        // Loading inside the constructor means a missing or unreadable properties file surfaces as
        // a DesktopException from construction.
        load();
    }

    /**
     * Loads the modules.properties and operationCodes.properties files from
     * the classpath.
     * 
     * Any I/O error is logged and wrapped as a DesktopException.
     */
    public void load() {
        InputStream modulesStream = null;
        InputStream operationStream = null;
        try {
            // Both files are resolved through DesktopRuntime's class loader, so they must sit at
            // the classpath root; operationCodes.properties is only read after modules.properties
            // has loaded.
            modulesStream = DesktopRuntime.class.getClassLoader().getResourceAsStream(
                    "modules.properties");
            modules.load(modulesStream);
            operationStream = DesktopRuntime.class.getClassLoader().getResourceAsStream(
                    "operationCodes.properties");
            operationCodes.load(operationStream);
        } catch (IOException ex) {
            logger.error(Constants.AGENT_COULD_NOT_START, ex);
            throw new DesktopException(Constants.AGENT_COULD_NOT_START);
        } finally {
            // Each stream is closed only if it was opened, and a close failure is reported with
            // the same message as a load failure.
            if (modulesStream != null) {
                try {
                    modulesStream.close();
                } catch (IOException e) {
                    logger.error(Constants.AGENT_COULD_NOT_START, e);
                    throw new DesktopException(Constants.AGENT_COULD_NOT_START);
                }
            }
            if (operationStream != null) {
                try {
                    operationStream.close();
                } catch (IOException e) {
                    logger.error(Constants.AGENT_COULD_NOT_START, e);
                    throw new DesktopException(Constants.AGENT_COULD_NOT_START);
                }
            }
        }
    }

    public String getModuleById(String moduleId) {
        // Returns null when the id has no entry; execute() treats null as an undefined module.
        return (String) modules.get(moduleId);
    }

    /**
     * Installs a Module the first time it is required, keeping its state in
     * the runtime_modules table.
     * 
     * @param moduleId
     * @param moduleInstance
     * @return
     */
    public boolean install(String moduleId, Module moduleInstance) {
        // Stays false only when an installer exists and its install() returns false.
        boolean result = false;
        // With the remote service flag on, the table is never touched and the module counts as
        // installed.
        if (FeatureFlags.isEnabled(FeatureFlags.REMOTE_SERVICE_FLAG)) {
            return true;
        }
        boolean isModuleFound = false;
        boolean isInstalled = false;
        try {
            // Every row is read and matched here in Java rather than filtered in SQL; extract()
            // upper-cases the column name to match the keys the helper builds from metadata.
            QueryResult modules = dataHelper.query("SELECT * FROM runtime_modules");
            if (modules.hasResults()) {
                Iterator<Map<String, String>> iter = modules.iterator();
                while (iter.hasNext()) {
                    Map<String, String> row = iter.next();
                    String moduleCode = modules.extract(row, "module");
                    String installedFlag = modules.extract(row, "installedFlag");
                    if (moduleCode != null && moduleCode.equals(moduleId)) {
                        isModuleFound = true;
                        // Only "S" counts as installed; "N" or any other value leads to an install
                        // attempt.
                        isInstalled = installedFlag.equals("S");
                    }
                }
            }
        } catch (SQLException e) {
            logger.error(Constants.DATABASE_ERROR, e);
            throw new DesktopException(Constants.DATABASE_ERROR);
        }

        // A first-seen module gets a row with flag N before installing, so an install that fails
        // leaves an N row that the next call retries.
        if (!isModuleFound) {
            logger.info("Adding module " + moduleId + "...");
            try {
                dataHelper.update("INSERT INTO runtime_modules (module, installedFlag) VALUES ('"
                        + escapeSql(moduleId) + "', 'N')");
            } catch (SQLException e) {
                logger.error(Constants.DATABASE_ERROR, e);
                throw new DesktopException(Constants.DATABASE_ERROR);

            }
        }

        // Trace for a new module: no row, so an N row is inserted; the installer returns true; the
        // row is updated to S; the next call finds S and returns true without running the
        // installer.
        if (!isInstalled) {
            ModuleInstaller installer = moduleInstance.getInstaller();
            if (installer != null) {
                installer.setModule(moduleId);
                logger.info("Installing module " + moduleId + "...");
                installer.setDataHelper(dataHelper);
                result = installer.install();
            } else {
                // A module with no installer counts as installed, so its row is still set to S.
                result = true;
            }
            // When the installer returns false the row stays N and false is returned, so execute()
            // skips the operation.
            if (result) {
                try {
                    dataHelper.update("UPDATE runtime_modules SET installedFlag = 'S' WHERE module = '"
                            + escapeSql(moduleId) + "'");
                } catch (SQLException e) {
                    logger.error(Constants.DATABASE_ERROR, e);
                    throw new DesktopException(Constants.DATABASE_ERROR);
                }
            }
        } else {
            logger.info("Module " + moduleId + "... installed.");
            result = true;
        }
        return result;
    }

    /**
     * Executes an operation within a Module with the following parameters:
     * <ul>
     * <li>request - carries the module id and the operation code; the
     * operation code is resolved to a method name through
     * operationCodes.properties.</li>
     * <li>forceSkipInstallation - when set, the installation check for the
     * module is skipped.</li>
     * <li>responseAction - the handler of the Response generated by the
     * operation.</li>
     * </ul>
     * 
     * @param request
     * @param forceSkipInstallation
     * @param responseAction
     */
    public void execute(Request request,
            boolean forceSkipInstallation,
            final Module.ResponseAction responseAction) {

        final String moduleId = request.getModule();
        final String moduleClassName = getModuleById(moduleId);

        logger.info("Executing " + moduleId + "...");

        if (moduleClassName == null) {
            logger.error(Constants.MODULE_NOT_DEFINED);
            // An id absent from modules.properties fails before any class loading or database
            // access.
            throw new DesktopException(Constants.MODULE_NOT_DEFINED);
        }

        try {
            // newInstance() needs an accessible no-argument constructor; any reflection failure
            // here is mapped to MODULE_EXECUTION_ERROR by the catches below.
            Class<?> moduleClass = Class.forName(moduleClassName);
            final Object moduleInstance = moduleClass.newInstance();

            if (moduleInstance instanceof Module) {
                Module moduleObject = (Module) moduleInstance;
                // Id and data helper are set before install() so that the module and its installer
                // share them.
                moduleObject.setModule(moduleId);
                moduleObject.setDataHelper(dataHelper);

                // When forceSkipInstallation is set, install() is never called; when install()
                // returns false, no operation runs and no exception is thrown.
                if (forceSkipInstallation || install(moduleId, moduleObject)) {
                    // Call prepareModuleInit
                    try {
                        // getMethod() only finds public methods, inherited ones included; a
                        // missing method and any exception thrown by the method itself are both
                        // swallowed by the catch below.
                        Method prepareModuleInit = moduleClass.getMethod("prepareModuleInit");
                        if (prepareModuleInit != null) {
                            prepareModuleInit.invoke(moduleInstance, null);
                        }
                    } catch (Exception e) {
                        // Nothing is done, prepareModuleInit is an
                        // optional call.
                    }

                    /*
                     * Calculate operation code
                     */
                    String operationCode = moduleId + "." + request.getOperationCode();
                    // Operations are keyed as "<moduleId>.<operationCode>", e.g. module "firma"
                    // with code "01" looks up "firma.01". A missing key fails as an unknown
                    // operation.
                    String methodName = operationCodes.getProperty(operationCode);
                    if (methodName == null) {
                        logger.error(Constants.MODULE_EXECUTION_ERROR);
                        throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
                    }

                    logger.info("Calling operation (" + operationCode + ")... " + methodName);

                    // Call operation
                    final Method moduleMethod = moduleClass.getMethod(methodName,
                            new Class[] { Request.class, Module.ResponseAction.class });

                    // The operation must be a public method taking exactly (Request,
                    // Module.ResponseAction), or NoSuchMethodException is raised; the module
                    // receives a wrapper instead of the caller's responseAction.
                    moduleMethod.invoke(moduleInstance, request, new Module.ResponseAction() {
                        @Override
                        public void send(Response response) {
                            // When the module sends its response, the optional prepareModuleClose
                            // runs first; the finally block passes the response to the caller's
                            // handler even if that hook is absent or fails.
                            try {
                                // Call prepareModuleClose
                                Method prepareModuleClose = moduleClass.getMethod("prepareModuleClose");
                                if (prepareModuleClose != null)
                                    prepareModuleClose.invoke(moduleInstance, null);
                            } catch (Exception e) {
                                // Nothing is done, prepareModuleClose is an
                                // optional call.
                            } finally {
                                responseAction.send(response);
                            }

                        }
                    });
                }
            }
        } catch (ClassNotFoundException e) {
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        } catch (InstantiationException e) {
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        } catch (IllegalAccessException e) {
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        } catch (NoSuchMethodException e) {
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        } catch (SecurityException e) {
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        } catch (IllegalArgumentException e) {
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps anything the operation method itself throws, so
            // module errors also end up as MODULE_EXECUTION_ERROR.
            logger.error(Constants.MODULE_EXECUTION_ERROR, e);
            throw new DesktopException(Constants.MODULE_EXECUTION_ERROR);
        }
    }

    /**
     * Doubles single quotes so the value can be embedded in a SQL string
     * literal.
     */
    private static String escapeSql(String value) {
        // For example O'Brien becomes O''Brien, which stays one literal inside the quoted SQL
        // built by install(); null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
