// Stand-in for the maker's interface of this name, which cannot be had: marks a service facade.
package dtv.service;

/** A service facade (marker). */
public interface IService {
}
