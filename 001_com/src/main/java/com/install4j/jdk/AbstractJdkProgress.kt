/*
 * Unattended progress base class that JDK progress implementations extend.
 */
package com.install4j.jdk

import com.install4j.api.context.DefaultUnattendedProgressInterface

abstract class AbstractJdkProgress : DefaultUnattendedProgressInterface(), JdkProgress
