// Stand-in for the maker's interface of this name, which cannot be had: marks a service request.
package dtv.service.req;

/** A service request (marker). */
public interface IServiceRequest {
}
