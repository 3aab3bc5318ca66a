package oracle.retail.xenvironment.ui.menu.keyhandler;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Finds the key handler of an action command: the {@link IKeyHandler} bean named by the command
 * (commands are upper case, as the menu file is read), or null when there is none.
 */
public class BeanKeyHandlerLocator implements IKeyHandlerLocator, BeanFactoryAware {

    private BeanFactory _beanFactory;

    @Override
    public void setBeanFactory(BeanFactory argBeanFactory) {
        _beanFactory = argBeanFactory;
    }

    @Override
    public IKeyHandler locateKeyHandler(String argActionCommand) {
        return _beanFactory.containsBean(argActionCommand) && _beanFactory.isTypeMatch(argActionCommand, IKeyHandler.class)
                ? _beanFactory.getBean(argActionCommand, IKeyHandler.class)
                : null;
    }
}
