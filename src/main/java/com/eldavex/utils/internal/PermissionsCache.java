package com.eldavex.utils.internal;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * This Class is responsible for caching the permissions of all resources. You will need to implement
 * the #hasPermissionsForOption method before this class will work. You should call the respective #getPermission
 * and #getPermission methods before you check the #hasPermissionsForOption method. If there isn't a
 * a cache value, then it will call the method responsible for testing the permissions of the
 * action that you are currently taking, and then call setCache with the result.
 */
public class PermissionsCache {

    /**
     * A lazily created process-wide instance. All callers of getPermissionCache share one cache.
     */
    private static PermissionsCache permissionsCache;

    /**
     * The cache is keyed first by the resource's class name and then by its caching key. Caching
     * keys therefore only need to be unique within one class.
     */
    private HashMap<String, HashMap<Integer, Integer>> cache =
            new HashMap<String, HashMap<Integer, Integer>>();

    public static PermissionsCache getPermissionCache() {
        if (permissionsCache == null) {
            permissionsCache = new PermissionsCache();
        }

        return permissionsCache;
    }

    private PermissionsCache(){};

    /**
     * This Method indicates whether or not there was a cached value for the current
     * resource's permissions. If there is a cached value, then you should test that
     * value against the permission option in question.
     * @param permissioned The wrapping variable around the permissions that you want
     *                     to test for, and see if they were cached.
     * @return true if we have cached the permissions for this resource, fasle otherwise.
     */
    public boolean hasCachedPermissions(Permissioned permissioned) {
        // A stored value of 0 still counts as cached, because only a missing entry returns null.
        HashMap<Integer, Integer> cache = getCache(permissioned.getClass());
        return cache.get(permissioned.getPermissionsCachingKey()) != null;
    }

    /**
     * This Method sets the cache values on the wrapping variable class that is
     * Permissioned. You should set the cache after you check the permissions of a
     * Particular resource. If the resource has already been checked, there will be
     * no need to test their permissions again as they have previously been
     * checked, and we know that they are sufficient for this resource.
     * @param permissions The permissions value to set in the cache for this resource.
     * @param permissioned The wrapping object for the Permissions that you are testing.
     */
    public void setCache(int permissions, Permissioned permissioned) {
        // Storing a second value for the same resource overwrites the first.
        getCache(permissioned.getClass()).put(permissioned.getPermissionsCachingKey(), permissions);
    }

    /**
     * This Method gets the cached permissions from this object. You should
     * call this after you determine whether or not there is a cached value,
     * to new up a permission value variable.
     * @param permissioned The wrapping object of the Permissions that you want
     *                     to get.
     * @return The cached value
     */
    public Integer getPermission(Permissioned permissioned) {
        HashMap<Integer, Integer> cache = getCache(permissioned.getClass());
        // Returns null when nothing is cached, so callers should check hasCachedPermissions first
        // or handle null before unboxing.
        return cache.get(permissioned.getPermissionsCachingKey());
    }

    /**
     * This Method should discard a permission value for a Particular
     * permission option.
     * @param permissioned the wrapping object option of the Permissions that you want
     *                     to discard.
     */
    public void discardPermission(Permissioned permissioned) {
        HashMap<Integer, Integer> cache = getCache(permissioned.getClass());
        // The key is boxed so that it matches the Integer keys stored by setCache.
        cache.remove(Integer.valueOf(permissioned.getPermissionsCachingKey()));
    }

    /**
     * This Method is for clearing the cache.
     */
    public void flushCache() {
        // Drops every per-class map, so all resources are re-checked afterwards.
        cache.clear();
    }


    /* Private Methods */

    private HashMap<Integer, Integer> getCache(Class clazz) {
        HashMap<Integer, Integer> result = null;
        String className = clazz.getName();
        if (!TextUtils.isEmpty(className)) {
            result = cache.get(className);
            if (result == null) {
                result = new HashMap<Integer, Integer>();
                cache.put(className, result);
            }
        }
        return result;
    }
}
