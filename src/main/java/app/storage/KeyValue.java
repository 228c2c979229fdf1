/*
 * Plain pair of a public string key and value.
 */
package app.storage;

public class KeyValue {

    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }

    public KeyValue(){}

    public String key;
    public String value;
}
