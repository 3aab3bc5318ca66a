// Stand-in for the maker's interface of this name, which cannot be had: marks a service response.
package dtv.service.req;

/** A service response (marker). */
public interface IServiceResponse {
}
