/*
 * A data source whose value is kept in `SharedPreferences` as a JSON string under the source's
 * name. The constructor adds it to a global registry. `initailize` then loads any stored value and
 * makes the source its own listener, so every later change is serialized and committed back.
 */
package ru.lanriza.basecambgc32.settings;

import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;

import ru.lanriza.basecambgc32.protocol.common.BaseDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.service.SerializerService;

public class SettingDataSource<T> extends BaseDataSource<T> implements IDataSourceListener<T> {

    private SharedPreferences settings;

    /**
     * Registration happens here, so the source must be constructed before
     * `SettingInitializer.initialize` runs if it is to be loaded.
     */
    public SettingDataSource(T defaultValue, IDataSourceContainer parent, String name) {
        super(defaultValue, parent, name);
        SettingInitializer.registry(this);
    }

    public void initailize(SharedPreferences settings) {
        this.settings = settings;
        String value = settings.getString(getName(), null);
        // With no stored key, or a value that deserializes to null, the default stays in place.
        if (value != null) {
            T readValue = SerializerService.deserializeFromJsonSafe(value, new TypeReference<T>() {
            });
            if (readValue != null) {
                set(readValue);
            }
        }
        // The listener is added only after loading, so applying the stored value does not write it
        // straight back. It also ensures that `settings` is set before `onDataChanged` can use it.
        this.addListener(this);
    }

    @Override
    public void onDataChanged(IDataSource<T> dataSource, T newValue) {
        // It serializes the current `get()` value rather than `newValue`. `commit` writes
        // synchronously on the calling thread.
        String value = SerializerService.serializeToJsonSafe(get());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getName(), value);
        editor.commit();
    }

    @Override
    public void onEditComplite(IDataSourceApplyer applyer) {

    }
}
