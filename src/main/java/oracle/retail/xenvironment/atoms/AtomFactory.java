package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

/**
 * Creates a new {@link Atom} for each run, with its injected fields filled. An atom is either a (prototype)
 * bean of the context named like the action, or an {@code Atom} class named by its fully qualified name.
 */
public class AtomFactory {

  @Inject
  private ApplicationContext _context;

  /**
   * @param argName the bean name or class name of the atom
   * @return a new atom
   * @throws NoSuchBeanDefinitionException if no atom of that name exists
   */
  public Atom getAtom(String argName) {
    if (_context.containsBean(argName) && _context.isTypeMatch(argName, Atom.class)) {
      return _context.getBean(argName, Atom.class);
    }
    Class<?> atomClass;
    try {
      atomClass = Class.forName(argName);
    }
    catch (ClassNotFoundException | LinkageError ex) {
      throw new NoSuchBeanDefinitionException(argName);
    }
    if (!Atom.class.isAssignableFrom(atomClass)) {
      throw new NoSuchBeanDefinitionException(argName);
    }
    return (Atom) _context.getAutowireCapableBeanFactory().createBean(atomClass);
  }
}
