/*
 * Persists registered pens as one serialized ArrayList in a file under an app-private directory,
 * with a map keyed by system id as the in-memory cache. Reads and deletions first load the file
 * into the cache, and writes rewrite the whole file from the cache. The singleton is built when
 * the class is first initialized, so ComponentManager must already supply the application context
 * at that moment.
 */
package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.content.Context;

import com.pelbera.digitalhealth.novopen.sdk.NovoPen;
import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @param <T> any implementation of NovoPen
 */
class StoreManagerFile<T extends NovoPen> {
    static final String FILE_NAME = "device-list";
    static final String DIR_NAME = "devices";
    static final StoreManagerFile<NovoPen> instance = new StoreManagerFile<>();

    private final File file;
    private final Map<Long, NovoPenNfc> devices = new HashMap<>();

    private StoreManagerFile() {
        Context context = ComponentManager.getApplicationContext();
        File novoPenDir = context.getDir(DIR_NAME, Context.MODE_PRIVATE);
        file = new File(novoPenDir, FILE_NAME);
    }

    private boolean hasChanged(NovoPenNfc deviceToUpdate) {
        NovoPenNfc existingDevice = devices.get(deviceToUpdate.getSystemId());
        // Compares against the cached entry without loading the file first. Before any load, every
        // device counts as changed and gets written, while a device equal to its cached entry is
        // skipped.
        return !deviceToUpdate.equals(existingDevice);
    }


    /**
     * Rewrites the whole file from the cache; callers load the file into the cache first.
     */
    private void save() throws StoreException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(devices.values()));
        } catch (Exception ex) {
            throw new StoreException("Saving stored devices failed", ex);
        }
    }

    private void updateRegisteredDevice(NovoPenNfc device) throws StoreException {
        // Loading first keeps devices that are in the file but not yet cached from being dropped
        // by the rewrite.
        getRegisteredDevices();
        devices.put(device.getSystemId(), device);
        save();
    }

    void deleteAll() throws StoreException {
        // A missing file is not an error. A failed delete throws before the cache is cleared.
        if (file.exists() && !file.delete()) {
            throw new StoreException("Failed deleting the file", null);
        }
        devices.clear();
    }

    void deleteRegisteredDevice(T device) throws StoreException {
        if (device != null) {
            deleteRegisteredDevice(device.getSystemId());
        }
    }

    void deleteRegisteredDevice(Long systemId) throws StoreException {
        getRegisteredDevices();
        NovoPenNfc device = devices.remove(systemId);
        // Rewrites the file only when the id was present.
        if (device != null) {
            save();
        }
    }

    NovoPenNfc getRegisteredDeviceById(Long systemId) throws StoreException {
        getRegisteredDevices();
        return devices.get(systemId);
    }

    List<NovoPenNfc> getRegisteredDevices() throws StoreException {
        if (file != null && !file.exists()) {
            // No file means no stored devices; the cache is left as it is.
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            ArrayList<NovoPenNfc> storedDevices = (ArrayList<NovoPenNfc>) in.readObject();
            for (NovoPenNfc device : storedDevices) {
                // Entries are merged into the cache rather than replacing it, so a cached device
                // absent from the file stays. The returned list follows HashMap order.
                devices.put(device.getSystemId(), device);
            }
        } catch (Exception e) {
            // Any read, deserialization or cast failure is wrapped in StoreException.
            throw new StoreException("Error reading file with stored devices", e);
        }
        return new ArrayList<>(devices.values());
    }

    public void save(NovoPenNfc deviceToUpdate) throws StoreException {
        if (deviceToUpdate == null) {
            return;
        }
        if (hasChanged(deviceToUpdate)) {
            updateRegisteredDevice(deviceToUpdate);
        }
    }

}
