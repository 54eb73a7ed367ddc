/*
 * Contract for turning an error code string into a string resource id for a dialog message.
 */
package app.errors.mapper;

public interface ErrorMapper {

    int mapErrorCode(String errorCode);

}
