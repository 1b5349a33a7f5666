/*
 * Holds one process-wide set of four services (the fds connection, subject manager, module updater
 * and data factory) behind static getters. Only the first init call stores them and later calls
 * are ignored; every getter returns null until init has run.
 */
package sgt.utils.website.internal;

import data.ContextFactory;
import sgt.utils.website.updator.ModuleManager;

public class ServiceRegistry {
    private static ServiceRegistry instance;
    private FdsApi connection;
    private SubjectManager subjectManager;
    private ModuleManager updator;
    private ContextFactory dataService;

    private ServiceRegistry(FdsApi connection, SubjectManager subjectManager, ContextFactory dataService, ModuleManager updator) {
        this.connection = connection;
        this.subjectManager = subjectManager;
        this.dataService = dataService;
        this.updator = updator;
    }

    /**
     * Not synchronized; arguments are stored as given, null included.
     */
    public static void init(FdsApi connection, SubjectManager subjectManager, ContextFactory dataService, ModuleManager updator) {
        if (instance == null) {
            instance = new ServiceRegistry(connection, subjectManager, dataService, updator);
        }
    }

    public static FdsApi getConnection() {
        if (instance == null) return null;
        return instance.connection;
    }

    public static SubjectManager getSubjectManager() {
        if (instance == null) return null;
        return instance.subjectManager;
    }

    public static ModuleManager getUpdator() {
        if (instance == null) return null;
        return instance.updator;
    }

    public static ContextFactory getDataService() {
        if (instance == null) return null;
        return instance.dataService;
    }
}
