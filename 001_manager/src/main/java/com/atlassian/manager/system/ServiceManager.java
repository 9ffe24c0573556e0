package com.atlassian.manager.system;

import java.util.List;

/**
 * Manages services which can be restarted.
 */
public interface ServiceManager
{
    /**
     * @return a list of services
     */
    List<Service> getServices();

    /**
     * Add a service
     * @param service service to add
     */
    void addService(Service service);


}
