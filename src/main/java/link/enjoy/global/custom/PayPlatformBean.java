/*
 * One payment platform entry read from JSON; toString supplies the list label.
 */
package link.enjoy.global.custom;

public class PayPlatformBean {
    public String title;
    public String type;
    public String platform;
    public int web_type;

    @Override
    public String toString() {
        return title;
    }

}
