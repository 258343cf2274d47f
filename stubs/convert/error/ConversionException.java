// Stand-in for convert.error.ConversionException: thrown when store data (JSON) can't be read
// into a billing object.
package convert.error;

public class ConversionException extends RuntimeException {
    public ConversionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
